// Stand-in for the tracking web service, which can't be had here: answers the SOAP calls of
// DefaultWebServiceStub on localhost from the targets and statuses of a data file.
package com.lorrevan.ws.itrack;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.sun.net.httpserver.HttpServer;

public class TrackingServer
{
	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
	}

	public static HttpServer start(int port, String dataFile, String username, String password) throws Exception
	{
		Element data = new SAXBuilder().build(new File(dataFile)).getRootElement();
		Set<String> sessions = new HashSet<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/wsif/services/DefaultWebService", exchange ->
		{
			Element reply;
			int status = 200;
			try
			{
				Element request = DefaultWebServiceStub.read(exchange.getRequestBody());
				String operation = request.getName();
				String sessionId = request.getChildText("sessionId");
				reply = new Element(operation + "Response");
				if (operation.equals("login"))
				{
					if (!username.equals(request.getChildText("username")) || !password.equals(request.getChildText("password")))
					{
						throw new Exception("Wrong username or password");
					}
					sessionId = UUID.randomUUID().toString();
					sessions.add(sessionId);
					reply.setText(sessionId);
				}
				else if (!sessions.contains(sessionId))
				{
					throw new Exception("Not logged in");
				}
				else if (operation.equals("logout"))
				{
					sessions.remove(sessionId);
				}
				else if (operation.equals("getTargets"))
				{
					reply.setText(list("targets", data.getChildren("target"), null));
				}
				else if (operation.equals("getLastCoordinates"))
				{
					reply.setText(list("statuses", data.getChildren("status"), Arrays.asList(request.getChildText("targetIds").split(" "))));
				}
				else
				{
					throw new Exception("Unknown operation " + operation);
				}
			}
			catch (Exception e)
			{
				reply = new Element("Fault", DefaultWebServiceStub.SOAP).addContent(new Element("faultcode").setText("soap:Client"));
				reply.addContent(new Element("faultstring").setText(e.getMessage()));
				status = 500;
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, 0);
			DefaultWebServiceStub.write(reply, exchange.getResponseBody());
		});
		server.start();
		return server;
	}

	private static String list(String name, List<?> elements, List<String> targetIds)
	{
		Element list = new Element(name);
		for (Object element : elements)
		{
			if (targetIds == null || targetIds.contains(((Element) element).getAttributeValue("target-id")))
			{
				list.addContent((Element) ((Element) element).clone());
			}
		}
		return new XMLOutputter().outputString(list);
	}
}
