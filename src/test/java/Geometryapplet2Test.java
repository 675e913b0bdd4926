/*
 * Tests Geometryapplet2 by giving it proxy AppletStub and AppletContext objects that serve the
 * LAKE strings as parameters, then selecting list rows, clicking its buttons and painting its
 * panel. Every test first calls start(), which sets the stub and runs init(). JUnit makes a new
 * instance for each test, so the shown list starts empty each time. The submit tests run a local
 * HttpServer, or leave a port with no listener, to check the query sent and which URL the applet
 * asks its host to show.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the applet as its host does: an AppletStub with the parameters and code base, an
 * AppletContext, then init(); acts through its buttons and list. Needs a display (xvfb-run).
 */
public class Geometryapplet2Test {
	/**
	 * Depth/area pairs in parameter order: getParameter("vN") returns LAKE[N-1], so "v3" yields
	 * "2" and "v4" yields "3500000".
	 */
	static final String[] LAKE={"0","5000000","2","3500000","5","2000000","10","500000"};
	static final String PAD="               ";
	/**
	 * Only the context proxy adds to this list.
	 */
	final List<URL> shown=new ArrayList<URL>(); //what the applet asked its host to show

	Geometryapplet2 start(String codeBase) throws Exception {
		final URL base=new URL(codeBase);
		final AppletContext context=(AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {AppletContext.class}, (p, m, a) -> {
					// Only showDocument is recorded; every other context call returns null.
					if(m.getName().equals("showDocument")) shown.add((URL)a[0]);
					return null;
				});
		AppletStub stub=(AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {AppletStub.class}, (p, m, a) -> {
					switch(m.getName()) {
					case "getParameter":
						String name=(String)a[0];
						// "values" answers with the count, 8, as text. Any other name is read as
						// one leading character and then a 1-based index, so a name whose tail is
						// not a number throws NumberFormatException.
						if(name.equals("values")) return ""+LAKE.length;
						return LAKE[Integer.parseInt(name.substring(1))-1];
					case "getCodeBase": case "getDocumentBase": return base;
					case "getAppletContext": return context;
					case "isActive": return true;
					default: return null;
					}
				});
		Geometryapplet2 app=new Geometryapplet2();
		// The stub must be set before init(), which reads the parameters through it.
		app.setStub(stub);
		app.init();
		return app;
	}

	Geometryapplet2 start() throws Exception {
		// Port 1 on the loopback address normally has no listener, so a submit from this code base
		// cannot connect.
		return start("http://127.0.0.1:1/lake/");
	}

	static List<Object> list(Geometryapplet2 app) {
		return Arrays.asList(app.model.toArray());
	}

	/** The list holds these depth/area layers, and v the same layers as points, index for index. */
	static void assertLake(Geometryapplet2 app, String... da) {
		List<Object> entries=new ArrayList<Object>();
		List<Point> points=new ArrayList<Point>();
		for(int i=0; i<da.length; i+=2) {
			entries.add(da[i]+PAD+da[i+1]);
			// Each pair becomes Point(area, depth*10), so depth "5" with area "2000000" gives
			// (2000000,50). Because parseInt is used, whole-number depths are the only ones
			// assertLake accepts.
			points.add(new Point(Integer.parseInt(da[i+1]), Integer.parseInt(da[i])*10));
		}
		assertEquals(entries, list(app));
		assertEquals(points, app.v);
	}

	/** With the area field empty the button changes neither the list nor the curve. */
	static void assertNoAreaChangesNothing(Geometryapplet2 app, JButton button) {
		List<Object> entries=list(app);
		List<Point> points=new ArrayList<Point>(app.v);
		app.area.setText("");
		try {
			// Unparsable input may throw; the only requirement is that both snapshots are equal
			// afterwards.
			button.doClick();
		} catch(RuntimeException ex) {
			//the button throws on input that is not a number
		}
		assertEquals(entries, list(app));
		assertEquals(points, app.v);
	}

	@Test
	public void showTheLake() throws Exception {
		Geometryapplet2 app=start();
		assertEquals(Arrays.asList("0"+PAD+"5000000", "2"+PAD+"3500000", "5"+PAD+"2000000", "10"+PAD+"500000"),
				list(app));
		assertEquals(Arrays.asList(new Point(5000000,0), new Point(3500000,20), new Point(2000000,50),
				new Point(500000,100)), app.v);

		JComponent panel=app.panel;
		BufferedImage img=new BufferedImage(500,300,BufferedImage.TYPE_INT_RGB);
		// Calling paint directly, not repaint, draws into the image at once without waiting on the
		// event queue.
		panel.paint(img.getGraphics());
		// the second segment runs from (350,60) to (200,150): its middle is on the curve
		assertEquals(Color.blue.getRGB(), img.getRGB(275,105));
	}

	@Test
	public void selectALayer() throws Exception {
		Geometryapplet2 app=start();
		// Selecting row 2 must copy its depth and area into the two text fields.
		app.mylist.setSelectedIndex(2);
		assertEquals("5", app.depth.getText());
		assertEquals("2000000", app.area.getText());
	}

	@Test
	public void add() throws Exception {
		Geometryapplet2 app=start();
		app.mylist.setSelectedIndex(1);
		app.depth.setText("12.5");
		app.area.setText("100000");
		// ADD appends at the end even though row 1 is selected; depth 12.5 scales by ten to 125.
		app.ADD.doClick();
		assertEquals("12.5"+PAD+"100000", list(app).get(4));
		assertEquals(new Point(100000,125), app.v.get(4));
		assertEquals(5, app.v.size());
		assertNoAreaChangesNothing(app, app.ADD);
	}

	@Test
	public void edit() throws Exception {
		Geometryapplet2 app=start();
		app.mylist.setSelectedIndex(1);
		app.depth.setText("3");
		app.area.setText("3000000");
		app.EDIT.doClick();
		// EDIT replaces the selected row 1 in place: 2/3500000 becomes 3/3000000.
		assertLake(app, "0","5000000", "3","3000000", "5","2000000", "10","500000");
		assertNoAreaChangesNothing(app, app.EDIT);
	}

	@Test
	public void delete() throws Exception {
		Geometryapplet2 app=start();
		app.mylist.setSelectedIndex(1);
		app.DELETE.doClick();
		// DELETE removes row 1, and the later entries move up.
		assertLake(app, "0","5000000", "5","2000000", "10","500000");
	}

	@Test
	public void insert() throws Exception {
		Geometryapplet2 app=start();
		app.mylist.setSelectedIndex(1);
		app.depth.setText("1");
		app.area.setText("4000000");
		app.INSERT.doClick();
		// INSERT places the new entry before the selected row, at index 1.
		assertLake(app, "0","5000000", "1","4000000", "2","3500000", "5","2000000", "10","500000");
		assertNoAreaChangesNothing(app, app.INSERT);
	}

	@Test
	public void ownData() throws Exception {
		Geometryapplet2 app=start();
		final List<JComponent> repainted=new ArrayList<JComponent>();
		// This manager records each component marked dirty instead of scheduling painting, so a
		// panel repaint can be checked right away.
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				repainted.add(c);
			}
		});
		try {
			app.SELF.doClick();
		} finally {
			// Passing null puts a default manager back; doing it in finally restores it even if
			// the click fails.
			RepaintManager.setCurrentManager(null);
		}
		// With no pairs given, assertLake expects both the list and the points to be empty.
		assertLake(app);
		assertTrue(repainted.contains(app.panel));
	}

	@Test
	public void submit() throws Exception {
		final List<String> asked=new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
		server.createContext("/", x -> {
			asked.add(x.getRequestURI().getPath());
			// Skips a four-character name= prefix and decodes the rest of the query.
			asked.add(URLDecoder.decode(x.getRequestURI().getRawQuery().substring(4),"UTF-8"));
			byte[] b="ok\n".getBytes();
			x.sendResponseHeaders(200,b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			int port=server.getAddress().getPort();
			Geometryapplet2 app=start("http://127.0.0.1:"+port+"/lake/");
			app.SUBMIT.doClick();
			assertEquals("/servlet/Geometry", asked.get(0));
			// The decoded query is the count, 8, then each list entry followed by a tab, including
			// the last.
			assertEquals("8\t0"+PAD+"5000000\t2"+PAD+"3500000\t5"+PAD+"2000000\t10"+PAD+"500000\t", asked.get(1));
			// After the reply, exactly one URL is shown: the servlet path on the same port as the
			// code base.
			assertEquals(1, shown.size());
			assertEquals("/servlet/Geometry", shown.get(0).getPath());
			assertEquals(port, shown.get(0).getPort());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void submitWithNothingListening() throws Exception {
		Geometryapplet2 app=start();
		PrintStream err=System.err;
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		// Redirects System.err so the applet's connection-failure message can be captured; the
		// original stream is restored in finally.
		System.setErr(new PrintStream(out,true));
		try {
			app.SUBMIT.doClick();
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString(), out.toString().contains("can not connect to host"));
		// When the request fails, no document is shown.
		assertTrue(shown.isEmpty());
	}
}
