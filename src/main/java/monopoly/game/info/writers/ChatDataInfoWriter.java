/*
 * Renders the lobby chat log as an HTML info page: a heading, a message count when the log is
 * non-empty, then one numbered line per message with the sender linked to the user info page.
 * Sender names and message text pass through escapeHtml before printing, so chat text shows as
 * plain characters.
 */
package monopoly.game.info.writers;

import core.ChatMessage;
import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.game.info.HtmlInfoWriter;

public class ChatDataInfoWriter extends HtmlInfoWriter {
    private ApplicationData applicationData;

    public ChatDataInfoWriter(ApplicationData applicationData){
        this.applicationData=applicationData;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        htmlInfoPrinter.h1("Chat back log");
        if(applicationData.lobbyMessagesLog.size()>0) {
            htmlInfoPrinter.print("messages count=" + applicationData.lobbyMessagesLog.size());
            htmlInfoPrinter.br();
            htmlInfoPrinter.br();
        }
        int i=0;
        for(ChatMessage chatMessage:applicationData.lobbyMessagesLog){
            final String userName;
            // Falls back to the numeric user id when no user matches, so messages from unknown or
            // removed users still get a line.
            if(applicationData.getUserById(chatMessage.userId)!=null)
                userName=applicationData.getUserById(chatMessage.userId).name;
            else
                userName=String.valueOf(chatMessage.userId);
            // i is the zero-based position in the log, so the third message prints as "2: "
            // followed by the linked sender and the escaped text.
            htmlInfoPrinter.print(i+": <a href='info.user?id="+chatMessage.userId+"'>"+escapeHtml(userName)+"</a>: "+escapeHtml(chatMessage.message));
            htmlInfoPrinter.br();
            i++;
        }
    }

    // user supplied text must not be rendered as markup
    private static String escapeHtml(String text){
        // A null input returns null, which the string concatenation above prints as the text
        // "null".
        if(text==null)
            return null;
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped again; for example "<b>" becomes "&lt;b&gt;".
        return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
                .replace("\"","&quot;").replace("'","&#39;");
    }
}
