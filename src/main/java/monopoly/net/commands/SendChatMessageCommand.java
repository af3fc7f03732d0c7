/*
 * Sends a chat message through one shared injected packet in three ways: to every member of a
 * Session, through the Session's broadcast with a from connection, or to a single connection. Each
 * path fills the packet first, then sends.
 */
package monopoly.net.commands;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SendChatMessageCommand extends BaseCommand {

	private static Logger log = Logger.getLogger(SendChatMessageCommand.class.getName());

	private BytePacket chatMessagePacket;

	public void broadcastForAll(ChatMessage chatMessage, Session scope)
	{
		fillPacket(chatMessage);
		scope.broadcastForAll(chatMessagePacket);
	}
	
	public void broadcast(ChatMessage chatMessage, Session scope, PlayerConnection from)
	{
		fillPacket(chatMessage);
		scope.broadcast(chatMessagePacket, from);
	}
	
	public void send(ChatMessage chatMessage, PlayerConnection to)
	{
		fillPacket(chatMessage);
		to.send(chatMessagePacket);
	}
	
	/**
	 * Replaces the input list so the packet holds exactly userId, groupId and message, in that
	 * order, from the latest call.
	 */
	private void fillPacket(ChatMessage chatMessage)
	{
		chatMessagePacket.input = new ArrayList<Object>();
		chatMessagePacket.input.add(chatMessage.userId);
		chatMessagePacket.input.add(chatMessage.groupId);
		chatMessagePacket.input.add(chatMessage.message);
	}

	public void setChatMessagePacket(BytePacket chatMessagePacket)
	{
		this.chatMessagePacket = chatMessagePacket;
	}

}
