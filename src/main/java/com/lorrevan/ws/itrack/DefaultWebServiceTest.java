/*
 * Exercises a tracking web service through DefaultWebServiceStub from the command line. It first
 * shows that a data call with an empty session id and a login with a wrong password are rejected,
 * then logs in for real. With the returned session id it fetches the target list as XML and passes
 * the parsed target ids to getLastCoordinates, printing each status before logging out. Login must
 * succeed before the later calls, since each one takes that session id.
 */
package com.lorrevan.ws.itrack;

import java.io.StringReader;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DefaultWebServiceTest
{
	public static void main(String[] args)
	{
		if (args.length < 2)
		{
			System.out.println("Usage: DefaultWebServiceTest username password");
			return;
		}
		String username = args[0];
		String password = args[1];
		try
		{
			DefaultWebServiceStub service;
			// The endpoint comes from the system property itrack.endpoint, falling back to the
			// built-in URL when the property is unset.
			service = new DefaultWebServiceStub(System.getProperty("itrack.endpoint", "http://www.tracking.example/wsif/services/DefaultWebService"));
			// Left empty so that the first getTargets call has no valid session and its failure is
			// printed.
			String sessionId = "";
			System.out.println("Try to get any data without logging in or with an old sessionid:");
			try
			{
				service.getTargets(sessionId);
			}
			catch (Exception e)
			{
				System.out.println("Error on getting data!");
			}

			//LOGIN - wrong password
			try
			{
				System.out.println("Logging in with wrong password:");
				service.login(username, "wrongpassword");
				System.out.println("Login successful");
			}
			catch (Exception e)
			{
				System.out.println("Login failed!");
			}

			//LOGIN - right password
			System.out.println("Logging in with right password:");
			// If this throws, control jumps to the outer catch, so no later call runs without a
			// session.
			sessionId = service.login(username, password);
			System.out.println("Login successful");

			//GET TARGET LIST
			System.out.println("Getting target list:");
			String s = service.getTargets(sessionId);
			//XML in java
			SAXBuilder builder = new SAXBuilder(false);
			// The replies come from a remote service, so the parser does not fetch external
			// entities or DTDs and does not expand entities.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setExpandEntities(false);
			builder.setReuseParser(true);
			Document document = builder.build(new StringReader(s));
			Element root = document.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> targets = root.getChildren("target");
			// Sized from the element count and filled in document order by i; a non-numeric id
			// throws and ends the run in the outer catch.
			Integer[ /*target-id*/] targetid_list = new Integer[targets.size()];
			int i = 0;
			for (Element e : targets)
			{
				String name = e.getAttributeValue("name");
				String description = e.getAttributeValue("description");
				targetid_list[i] = Integer.parseInt(e.getAttributeValue("id"));
				System.out.println("Target id=" + targetid_list[i] + " name=" + name + " description=" + description);
				i++;
			}

			//GET LAST POSITIONS
			System.out.println("Getting last positions:");
			s = service.getLastCoordinates(sessionId, targetid_list);
			document = builder.build(new StringReader(s));
			root = document.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> last_coordinates = root.getChildren("status");
			Calendar c = Calendar.getInstance();
			for (Element e : last_coordinates)
			{
				int target_id = Integer.parseInt(e.getAttributeValue("target-id"));
				// The time is epoch milliseconds: 0 maps to 1970-01-01 UTC, then prints in the
				// default locale and time zone.
				long time_msec = Long.parseLong(e.getAttributeValue("time"));
				c.setTimeInMillis(time_msec);
				Date time = c.getTime();
				double longitude = Double.parseDouble(e.getAttributeValue("longitude"));
				double latitude = Double.parseDouble(e.getAttributeValue("latitude"));
				// Any value but "true" in any case, including a missing attribute, gives false.
				boolean engineon = Boolean.parseBoolean(e.getAttributeValue("engineon"));
				int speed = Integer.parseInt(e.getAttributeValue("speed"));
				System.out.println("Last status of target(id=" + target_id + "):" + " time=\"" + DateFormat.getDateTimeInstance().format(time) + "\"" + " longitude=" + longitude + " latitude=" + latitude +
						" engineon=" + engineon + " speed=" + speed);
			}
			//LOGOUT
			service.logout(sessionId);
			System.out.println("Logged out");

		}
		catch (Exception e)
		{
			System.err.println("Some error occured. Please check your internet connection!" + " " + e.getLocalizedMessage());
		}

	}
}
