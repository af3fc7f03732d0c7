/*
 * Renders an HTML admin page that lists users by group, with previous/next paging and, for each
 * user, links to their details, current session and ban or unban popups. The constructor registers
 * one collector for each group name used in the filter buttons. writeInfo stores the request,
 * picks a collector from the "group" URL variable and asks it for one page. writeMenu then reuses
 * the stored request to rebuild the current URL for the paging buttons. Because writeMenu reads
 * the request field that writeInfo sets, it only works when called from inside writeInfo.
 */
package monopoly.game.info.writers.usersInfo;

import core.db.DBManager;
import core.net.Session;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.InfoPrinter;

public class UsersMainPageWriter extends HtmlInfoWriter
{
	/**
	 * Serves as both the fetch size for collectors and the threshold that decides whether the
	 * next-page button is enabled.
	 */
	private int pageSize = 50;
	private SessionManager sessionManager;
	private ApplicationData applicationData;
	private DBManager dbManager;
	/**
	 * Keys must match the group values in the filter button URLs; any other group finds no
	 * collector.
	 */
	private HashMap<String, UsersCollector> filtersMap = new HashMap<>();
	private HttpRequestData httpRequestData;
	
	public UsersMainPageWriter(SessionManager sessionManager, ApplicationData applicationData, DBManager dbManager)
	{
		this.sessionManager = sessionManager;
		this.applicationData = applicationData;
		this.dbManager = dbManager;
		// Runs after the fields are assigned because each collector captures the session manager,
		// application data or database manager.
		initialize();

	}

	private void initialize()
	{
		filtersMap.put("online", new OnlineUsersCollector(sessionManager, applicationData));
		filtersMap.put("banned", new BannedUsersCollector(dbManager));
		filtersMap.put("admin", new AdminsUsersCollector(dbManager));
		filtersMap.put("all", new DBUsersCollector(dbManager));
	}

	@Override
	public void setPrinter(InfoPrinter infoPrinter)
	{
		super.setPrinter(infoPrinter);

	}

	@Override
	public void writeInfo(HttpRequestData httpRequestData)
	{
		this.httpRequestData = httpRequestData;
		htmlInfoPrinter.h1("Users main panel");
		htmlInfoPrinter.headEnd();
		htmlInfoPrinter.body();
		htmlInfoPrinter.print("Filter");
		htmlInfoPrinter.br();
		htmlInfoPrinter.textInput("test", 40, "test", "");
		htmlInfoPrinter.br();
		htmlInfoPrinter.button("info.users?group=online", "online users", false);	
		htmlInfoPrinter.button("info.users?group=banned", "banned users", false);	
		htmlInfoPrinter.button("info.users?group=all", "all users", false);
		htmlInfoPrinter.button("info.users?group=admin", "admin users", false);
		htmlInfoPrinter.br();

		int page = 0;
		// The page defaults to 0. A non-numeric value makes parseInt throw NumberFormatException.
		if ((httpRequestData.urlVariables != null) && (httpRequestData.urlVariables.get("page") != null))
		{
			page = Integer.parseInt(httpRequestData.urlVariables.get("page"));
		}
		if ((httpRequestData.urlVariables != null) && (httpRequestData.urlVariables.get("group") != null))
		{
			String group = httpRequestData.urlVariables.get("group");
			UsersCollector usersCollector = filtersMap.get(group);
			// An unknown group stops rendering here, before the listing and the closing body
			// output.
			if (usersCollector == null)
			{
				return;
			}
			ArrayList<UserData> users = usersCollector.getUsers(page, pageSize);
			htmlInfoPrinter.br();
			htmlInfoPrinter.print("displayedCount: " + users.size());
			htmlInfoPrinter.br();
			htmlInfoPrinter.br();
			// The paging menu is printed both above and below the listing.
			writeMenu(page, users.size());
			for (UserData user : users)
			{
				htmlInfoPrinter.a("info.user?id=" + user.uid, HtmlInfoPrinter.escape(user.name));
				htmlInfoPrinter.print(" ");
				htmlInfoPrinter.print("uid=" + user.uid);
				Session currentSession = sessionManager.getSessionByListenerId(user.uid);
				if (currentSession != null)
				{
					htmlInfoPrinter.print(" ");
					htmlInfoPrinter.a("info.session?id=" + currentSession.id, "currentSession - " + currentSession.getName());
				}
				// Online users get a combined kick/ban popup, while every other group gets a
				// ban-only popup.
				if (group.equals("online"))
				{
					htmlInfoPrinter.print(" ");
					htmlInfoPrinter.openPopup("popup.ban?id=" + user.uid, "kick/ban", "kick/ban");			
				}
				else
				{													
					htmlInfoPrinter.openPopup("popup.ban?id=" + user.uid, "ban", "ban");	
				}
				// This uses the same still-banned test as the banned-users filter, so the unban
				// link appears only while the ban lies in the future.
				if (user.ban_time > System.currentTimeMillis())
				{
					htmlInfoPrinter.openPopup("action.unbun?id=" + user.uid, "unban", "unban");	
				}
				htmlInfoPrinter.br();
			}
			writeMenu(page, users.size());
		}
		htmlInfoPrinter.bodyEnd();
		htmlInfoPrinter.br();
	}

	/**
	 * Builds a URL template from the current path and variables with {0} in place of the page
	 * number, then fills it in for each button. For example, path info.users with group=online and
	 * page=2 yields info.users?group=online&page={0}, giving 1 for the previous button and 3 for
	 * the next. Variable order follows the map's iteration order.
	 */
	private void writeMenu(int page, int resultSize)
	{
		// Rebuilds the current URL with "{0}" standing in for the page number
		String url = httpRequestData.path;
		boolean isFirst = true;
		if (httpRequestData.urlVariables != null)
		{
			url = url + "?";
			for (Map.Entry<String, String> entry : httpRequestData.urlVariables.entrySet())
			{
				if (isFirst)
				{
					isFirst = false;
				}
				else
				{
					url = url + "&";
				}
				if (entry.getKey().equals("page"))
				{
					url = url + encodeQueryPart(entry.getKey()) + "={0}";
				}
				else
				{
					url = url + encodeQueryPart(entry.getKey()) + "=" + encodeQueryPart(entry.getValue());
				}
			}
			// Adds a page slot when the request had variables but no page, so the buttons can
			// still move between pages.
			if (!httpRequestData.urlVariables.containsKey("page"))
			{
				url = url + "&page={0}";
			}
		}
		else
		{
			url = url + "?page={0}";
		}

		// Only on page 0 does the previous button get true as its last argument, where page - 1
		// would be -1.
		if (page != 0)
		{
			htmlInfoPrinter.button(url.replace("{0}", "" + (page - 1)), "nextPage", false);
		}
		else
		{
			htmlInfoPrinter.button(url.replace("{0}", "" + (page - 1)), "nextPage", true);
		}
		htmlInfoPrinter.print(" ");
		// A full page may have more rows after it; a short page must be the last. An exact
		// multiple of 50 still leaves the next button enabled, leading to an empty page.
		if (resultSize >= pageSize)
		{
			htmlInfoPrinter.button(url.replace("{0}", "" + (page + 1)), "nextPage", false);
		}
		else
		{
			htmlInfoPrinter.button(url.replace("{0}", "" + (page + 1)), "nextPage", true);
		}
		htmlInfoPrinter.br();
	}

	private static String encodeQueryPart(String value)
	{
		try
		{
			// String.valueOf turns a null value into the text "null". Java platforms always
			// support UTF-8, so the catch below does not run in practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

}
