// Stand-in for the applet's web server and its Geometry servlet, which are not part of this project.
// It hands the host (javaws) the launch page and the jar, and takes the layers that submit sends.
// Run from the project's root: java stubs/GeometryServer.java PORT v1 v2 ... (depth and area pairs)
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GeometryServer {
	static List<String> values; //the lake's current layers: depth, area, depth, area ...

	public static void main(String[] args) throws IOException {
		values=new ArrayList<String>(Arrays.asList(args).subList(1, args.length));
		HttpServer server=HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/lake/geometry.jar", x ->
				answer(x, "application/java-archive", Files.readAllBytes(Paths.get("target/geometry.jar"))));
		server.createContext("/lake/lake.jnlp", GeometryServer::jnlp);
		server.createContext("/servlet/Geometry", x -> {
			// qry is the count, a TAB, then each "depth   area" entry and a TAB
			String qry=URLDecoder.decode(x.getRequestURI().getRawQuery().substring("qry=".length()), "UTF-8");
			StringTokenizer tk=new StringTokenizer(qry);
			int cnt=Integer.parseInt(tk.nextToken());
			List<String> got=new ArrayList<String>();
			for(int i=0; i<cnt; i++) {
				got.add(tk.nextToken());
			}
			values=got;
			System.out.println("submitted: "+values);
			jnlp(x);
		});
		server.start();
		System.out.println("serving http://localhost:"+args[0]+"/lake/lake.jnlp with "+values);
	}

	// the page that starts the applet with the current layers
	static void jnlp(HttpExchange x) throws IOException {
		StringBuffer buf=new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<jnlp spec=\"1.0+\" codebase=\"http://"+x.getRequestHeaders().getFirst("Host")+"/lake/\">\n");
		buf.append(" <information><title>Lake geometry</title><vendor>lake</vendor></information>\n");
		buf.append(" <resources><j2se version=\"1.6+\"/><jar href=\"geometry.jar\" main=\"true\"/></resources>\n");
		buf.append(" <applet-desc name=\"Geometry\" main-class=\"Geometryapplet2\" width=\"900\" height=\"600\">\n");
		buf.append("  <param name=\"values\" value=\""+values.size()+"\"/>\n");
		for(int i=0; i<values.size(); i++) {
			buf.append("  <param name=\"v"+(i+1)+"\" value=\""+values.get(i)+"\"/>\n");
		}
		buf.append(" </applet-desc>\n</jnlp>\n");
		answer(x, "application/x-java-jnlp-file", buf.toString().getBytes("UTF-8"));
	}

	static void answer(HttpExchange x, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, body.length);
		OutputStream out=x.getResponseBody();
		out.write(body);
		out.close();
	}
}
