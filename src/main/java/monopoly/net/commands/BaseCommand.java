/*
 * Empty common type that lets CommandsManager keep all commands in one map.
 */
package monopoly.net.commands;

public class BaseCommand
{
}
