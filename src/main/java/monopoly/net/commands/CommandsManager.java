/*
 * Process-wide registry that maps each command's class to its single instance. Callers fetch a
 * command by class and cast it.
 */
package monopoly.net.commands;

import java.util.HashMap;
import java.util.List;

public class CommandsManager
{
	private static CommandsManager instance = new CommandsManager();

	private HashMap<Class<?>, BaseCommand> commands = new HashMap<Class<?>, BaseCommand>();

	public static CommandsManager getInstance()
	{
		return instance;
	}

	public BaseCommand getCommand(Class<?> commandClass)
	{
		// The lookup uses the exact class: a superclass key or an unregistered class gives null.
		return commands.get(commandClass);
	}

	public void setCommands(List<BaseCommand> commandsList)
	{
		// Replaces the whole set. If two commands share a class, the later one in the list wins.
		commands.clear();
		for (BaseCommand command : commandsList)
		{
			commands.put(command.getClass(), command);
		}
	}
}
