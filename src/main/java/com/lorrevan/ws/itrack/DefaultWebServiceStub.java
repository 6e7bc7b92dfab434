/*
 * Sends each web-service operation as a SOAP 1.1 request over HTTP and returns the text of the
 * reply element. The public methods hand an operation name and alternating parameter name/value
 * pairs to call. call builds one child element per pair, has write wrap it in Envelope/Body and
 * post it to the endpoint, then has read unwrap the first Body child. An HTTP 500 reply is read
 * from the error stream and raised as an Exception carrying its faultstring.
 */
package com.lorrevan.ws.itrack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class DefaultWebServiceStub
{
	/**
	 * Envelope and Body are created by write and looked up by read only in this namespace, so both
	 * ends must share it.
	 */
	static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");

	private final String endpoint;

	public DefaultWebServiceStub(String endpoint)
	{
		this.endpoint = endpoint;
	}

	public String login(String username, String password) throws Exception
	{
		return call("login", "username", username, "password", password);
	}

	public String getTargets(String sessionId) throws Exception
	{
		return call("getTargets", "sessionId", sessionId);
	}

	public String getLastCoordinates(String sessionId, Integer[] targetIds) throws Exception
	{
		StringBuilder ids = new StringBuilder();
		for (Integer id : targetIds)
		{
			// Each id is preceded by a space and trim drops the leading one; for example, {1, 2}
			// gives "1 2" and an empty array gives "".
			ids.append(' ').append(id);
		}
		return call("getLastCoordinates", "sessionId", sessionId, "targetIds", ids.toString().trim());
	}

	public void logout(String sessionId) throws Exception
	{
		call("logout", "sessionId", sessionId);
	}

	/**
	 * Names sit at even indexes and their values at the next one, so an odd count throws
	 * ArrayIndexOutOfBoundsException. Request elements carry no namespace.
	 */
	private String call(String operation, String... parameters) throws Exception
	{
		Element request = new Element(operation);
		for (int i = 0; i < parameters.length; i += 2)
		{
			request.addContent(new Element(parameters[i]).setText(parameters[i + 1]));
		}
		// Each call opens its own connection; writing a body makes HttpURLConnection send a POST.
		HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		write(request, connection.getOutputStream());
		// getResponseCode sends the request. Only 500 is read as a fault; other codes of 400 and
		// above make getInputStream throw IOException.
		boolean fault = connection.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR;
		Element reply = read(fault ? connection.getErrorStream() : connection.getInputStream());
		if (fault)
		{
			throw new Exception(reply.getChildText("faultstring"));
		}
		// Only the reply element's own text is returned, so a caller that wants structured data
		// must parse it.
		return reply.getText();
	}

	static void write(Element body, OutputStream out) throws IOException
	{
		Element envelope = new Element("Envelope", SOAP).addContent(new Element("Body", SOAP).addContent(body));
		new XMLOutputter().output(new Document(envelope), out);
		// Closing the stream marks the end of the body that was written.
		out.close();
	}

	static Element read(InputStream in) throws Exception
	{
		// An empty Body throws IndexOutOfBoundsException and a missing Body throws
		// NullPointerException.
		return (Element) new SAXBuilder().build(in).getRootElement().getChild("Body", SOAP).getChildren().get(0);
	}
}
