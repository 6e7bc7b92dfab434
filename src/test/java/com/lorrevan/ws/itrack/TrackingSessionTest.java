/*
 * Runs a whole client session against a local server on port 18733, which serves
 * stubs/tracking.xml and accepts demo/secret, and checks the lines DefaultWebServiceTest.main
 * prints.
 */
package com.lorrevan.ws.itrack;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class TrackingSessionTest
{
	@Test
	public void printsWholeSession() throws Exception
	{
		// The data path is relative, so the test must run from the project root.
		HttpServer server = TrackingServer.start(18733, "stubs/tracking.xml", "demo", "secret");
		System.setProperty("itrack.endpoint", "http://localhost:18733/wsif/services/DefaultWebService");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			DefaultWebServiceTest.main(new String[] { "demo", "secret" });
		}
		finally
		{
			// Restoring the console and stopping the server in finally also frees the port when
			// main throws.
			System.setOut(out);
			server.stop(0);
		}
		String session = printed.toString();
		assertTrue(session, session.contains("Error on getting data!\n"));
		assertTrue(session, session.contains("Login failed!\n"));
		assertTrue(session, session.contains("Target id=2 name=Truck 7 description=Long haul truck\n"));
		// (?s) lets . span lines, so the status line may appear anywhere, and its time only needs
		// to contain 2024.
		assertTrue(session, session.matches("(?s).*Last status of target\\(id=1\\): time=\"[^\"]*2024[^\"]*\" longitude=13.4 latitude=52.5 engineon=true speed=42\n.*"));
		// Nothing may be printed after the logout line.
		assertTrue(session, session.endsWith("Logged out\n"));
	}
}
