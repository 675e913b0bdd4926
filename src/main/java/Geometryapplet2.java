/*
 * Shows a table of depth and area pairs read from applet parameters, lets the user edit it, draws
 * the matching depth–area curve and sends the table to a servlet. init fills two parallel stores
 * from the parameters: the list model of display strings and the Vector v of Points. The editing
 * buttons change both stores at the same position, so row i of the model matches point i of v.
 * valueChanged records the selected position in index, which EDIT, DELETE and INSERT then use.
 * DrawingPanel reads v on each repaint, and RulerPanel labels the horizontal axis from the first
 * area.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Geometryapplet2 extends JApplet implements
		ListSelectionListener, ActionListener{
	JLabel dl=null; //"depth:"
	JLabel al=null; //"area:"
	JTextField depth=null; //the layer's depth
	JTextField area=null; //the layer's area
	JList mylist=null;
	
	JPanel p1=new JPanel();
	JPanel p2=new JPanel();
	JPanel p3=new JPanel();
	JPanel p4=new JPanel();
	JPanel p5=new JPanel();
	JPanel p6=new JPanel();
	JPanel p7=new JPanel();


	JLabel y_coordinator=null;
	JLabel x_coordinator=null;
	JLabel y_unit=null;
	JButton SUBMIT=null;
	JButton INSERT=null;
	JButton DELETE=null;
	JButton ADD=null;
	JButton EDIT=null;
	JButton SELF=null;
	/**
	 * Hold the two tokens of the last selected row, as copied into the text fields.
	 */
	String dep=null;
	String are=null;
	
	int distance=0;
	double dd=0;

	DrawingPanel panel=null;
	/**
	 * One Point per list row, in the same order, with x the area rounded to whole m² and y the
	 * depth times ten, rounded; depth "2.5" and area "1500.4" give Point(1500, 25). DrawingPanel
	 * draws from this same Vector.
	 */
	Vector v=new Vector();
	/**
	 * Position of the last selected row; starts at 0 and is not reset when the selection clears,
	 * so EDIT, DELETE and INSERT still act on it.
	 */
	int index=0;

	/**
	 * Raw parameter strings in pairs: even positions hold depths, odd positions areas. The grid
	 * reads its last depth on every paint, so the grid scale stays at the loaded data even after
	 * edits.
	 */
	private String[] dat=null;
	/**
	 * Display rows, each a depth, fifteen spaces and an area; the handlers split these again with
	 * StringTokenizer to rebuild Points.
	 */
	DefaultListModel model=new DefaultListModel();

	
	public void init() {
		// The count must be present, even and at least two: get_model reads pairs, and the scale
		// values below use dat.length-2 and dat[1].
		int cnt=Integer.parseInt(getParameter("values"));
		dat=new String[cnt];//values the number of input values from client such as: <param name="values" value="N"> 

		for(int i=0; i<cnt; i++) {   //cnt 2n  depth area 
			dat[i]=getParameter("v"+(i+1));
		}

		// Both stores come from the same dat, so their positions line up; the model is filled
		// before the JList is built on it.
		get_model(dat);
		getPoint_vector(dat); 

		Container contentPane=getContentPane();
		dl = new JLabel("DEPTH(m)");  dl.setForeground(Color.white);
		al = new JLabel("AREA(m2)"); al.setForeground(Color.white);
		depth=new JTextField(10);  
		area=new JTextField(10);
		
		mylist =new JList(model);		
		// Single selection keeps index to one row, the row the editing buttons act on.
		mylist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);  
		mylist.addListSelectionListener(this);

		JScrollPane doublC=new JScrollPane(mylist);
		mylist.requestDefaultFocus();
		
		SUBMIT=new JButton("submit");
		SUBMIT.setToolTipText("send the modified data");
		SUBMIT. setBorder(BorderFactory.createRaisedBevelBorder());
		SUBMIT.addActionListener(this);
		
		INSERT=new JButton("insert");
		INSERT.setToolTipText("insert the data above the selected layer");
		INSERT. setBorder(BorderFactory.createRaisedBevelBorder());
		INSERT.addActionListener(this);
		
		DELETE=new JButton("delete");
		DELETE.setToolTipText("delete the selected layer");
		DELETE. setBorder(BorderFactory.createRaisedBevelBorder());
		DELETE.addActionListener(this);
		
		ADD=new JButton("add");
		ADD.setToolTipText("add the data below the selected layer");
		ADD. setBorder(BorderFactory.createRaisedBevelBorder());
		ADD.addActionListener(this);

		EDIT=new JButton("edit");
		EDIT.setToolTipText("edit the selected layer data");
		EDIT. setBorder(BorderFactory.createRaisedBevelBorder());
		EDIT.addActionListener(this);

		SELF=new JButton("own data");
		SELF.setToolTipText("clear the data and input your own data into 'depth' and 'area' TextField");
		SELF. setBorder(BorderFactory.createRaisedBevelBorder());
		SELF.addActionListener(this);
		
 		p1.setBackground(Color.blue);  doublC.setBackground(Color.blue);
		p1.add(dl);  p1.add(depth);  p1.add(al);  p1.add(area);
		
		p2.setLayout(new BorderLayout());
		p2.add(p1,BorderLayout.NORTH);
		p2.add(doublC,BorderLayout.CENTER);
		p2.setBackground(Color.blue); 
		
		p3.setLayout(new GridLayout(6,1,10,5));

		p3.setBackground(Color.blue);
		p3.add(ADD);
		p3.add(DELETE);
		p3.add(EDIT);
		p3.add(INSERT);
		p3.add(SUBMIT);
		p3.add(SELF);
		
		p4.add(p2);
		p4.add(p3);
		p4.setBackground(Color.blue);

		x_coordinator=new JLabel("SURFACE AREA (X10000 m2)");
		x_coordinator.setForeground(Color.white);
		y_coordinator=new JLabel("depth");
		y_unit=new JLabel(" (m)");
		y_coordinator.setForeground(Color.white);
		y_unit.setForeground(Color.white);

		p5.add(x_coordinator);
		p5.setBackground(Color.blue);

		p6.setLayout(new GridLayout(10,1));
		p6.add(y_coordinator);
		p6.add(y_unit);
		p6.setBackground(Color.blue);

		dd=parseDouble(dat[dat.length-2]);

		// The first area sets the ruler's full width, matching DrawingPanel, which maps the first
		// point's area to 500 px.
		double de=parseDouble(dat[1]);  

		panel=new DrawingPanel(this,v);
		panel.setBackground(Color.white);
		panel.setForeground(Color.blue);
		// 500 by 300 is the plotting area that both DrawingPanel and RulerPanel scale to.
		panel.setSize(500,300); 

        JScrollPane ruler = new JScrollPane(panel);
        // Placed as the scroll pane's column header, the ruler stays aligned above the curve when
        // scrolled sideways.
        ruler.setColumnHeaderView(new RulerPanel(this,SwingConstants.HORIZONTAL,500,300,de,1,10));

		p7.setLayout(new BorderLayout());
		p7.add(p6,BorderLayout.WEST);
		p7.add(p5,BorderLayout.NORTH);
		p7.add(ruler,BorderLayout.CENTER);
		p7.setBackground(Color.blue); 

		contentPane.add(p4,BorderLayout.NORTH);
		contentPane.add(p7,BorderLayout.CENTER);
		contentPane.setBackground(Color.blue); 
		
	}
	
	/**
	 * Turns each depth/area pair into one row; dat {"0","2000000","10","0"} adds two rows.
	 */
	public void get_model(String dat[]) {
		for(int i=0; i<dat.length;i=i+2) {
			StringBuffer buf=new StringBuffer();
			buf.append(dat[i]+"               ");
			buf.append(dat[i+1]);
			String str=buf.toString();
			model.addElement(str);
		}
	}


	public void getPoint_vector(String dat[]) { 
		for(int i=0;i<dat.length;i=(i+2)) {
			int d=(int)(Math.round(parseDouble(dat[i])*10));  
			int a=(int)(Math.round(parseDouble(dat[i+1])));   //a(m2)
			Point p=new Point(a,d);
			v.add(p);
		}
	}

	/**
	 * Rebuilds the Point at index from the row already replaced there; the first token is depth,
	 * the second area.
	 */
	public void modelTopoint(int index) {
		String a=(String)model.get(index);  //(String) Object -> String
		StringTokenizer tk=new StringTokenizer(a);
		String b=tk.nextToken();
		String c=tk.nextToken();
		int m=(int)(Math.round(parseDouble(c))); //a(m2)
		int n=(int)(Math.round(parseDouble(b)*10));
		Point p=new Point(m,n);
		v.remove(index);
		v.add(index,p);
	}

	/**
	 * Appends the Point for a row string to the end of v, matching ADD, which appends the same
	 * string to the model.
	 */
	public void add_vector(Object a) {
		String b=(String)a;
		StringTokenizer tk=new StringTokenizer(b);
		String c=tk.nextToken();
		String d=tk.nextToken();
		int m=(int)(Math.round(parseDouble(d)));
		int n=(int)(Math.round(parseDouble(c)*10));
		Point p=new Point(m,n);
		v.add(p); 
	}

	/**
	 * Reads the row just inserted at position a and inserts its Point at that position, shifting
	 * later points as the model did. Here m is depth times ten and n the area, so Point(n, m)
	 * still has area as x.
	 */
	public void add_layer(int a) {
		String b=(String)model.get(a);
		StringTokenizer tk=new StringTokenizer(b);
		String c=tk.nextToken();
		String d=tk.nextToken();
		int m=(int)(Math.round(parseDouble(c)*10));
		int n=(int)(Math.round(parseDouble(d)));
		Point p=new Point(n,m);
		v.add(a,p);
	}

  
	/**
	 * Each editing branch changes the model first, then v, then repaints the curve from v.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==ADD) {  
			String cont_de=depth.getText();
			String cont_ar=area.getText();
			parseDouble(cont_de);  parseDouble(cont_ar);  //both must be numbers before the list changes
			StringBuffer buf=new StringBuffer();
			buf.append(cont_de+"               ");
			buf.append(cont_ar);
			String str=buf.toString();
			// The new row goes to the end of the list whatever row is selected.
			model.addElement(str);

			add_vector(str); 
			panel.repaint();
			
		}

		if(e.getSource()==EDIT) {
			String cont_de=depth.getText(); 
			String cont_ar=area.getText();
			parseDouble(cont_de);  parseDouble(cont_ar);  //both must be numbers before the list changes
			StringBuffer buf=new StringBuffer();
			buf.append(cont_de+"               ");
			buf.append(cont_ar);
			String str=buf.toString();
			// Replacing at index keeps the row's position; on an empty list removeElementAt throws
			// and neither store changes.
			model.removeElementAt(index);
			model.add(index,str);
			
			modelTopoint(index);
			panel.repaint();
			
		} 

		if(e.getSource()==DELETE) {
			// Removes the same position from both stores; later rows and points move up one.
			model.removeElementAt(index);
			v.remove(index);
			panel.repaint();
		
		}

		if(e.getSource()==INSERT) {
			int j;
			j = index;
			String cont_de=depth.getText();
			String cont_ar=area.getText();
			parseDouble(cont_de);  parseDouble(cont_ar);  //both must be numbers before the list changes
			StringBuffer buf=new StringBuffer();
			buf.append(cont_de+"               ");
			buf.append(cont_ar);
			String str=buf.toString();
			// Inserting at index puts the new row above the selected one, which moves down one.
			model.add(j,str);

			add_layer(j);
			
			panel.repaint();
		}
		
		if(e.getSource()==SUBMIT) {
			try {
				Object xa[]=model.toArray();
				int n=xa.length;
				String d_a[]=new String[n];
				for(int j=0; j<n; j++) {
					d_a[j]=(String)xa[j];  //object -> <String>
				}

				// The count is of values, two per row, the same form as the "values" parameter:
				// three rows send 6 followed by the three rows, each item followed by a tab.
				int count=n*2;
				StringBuffer all=new StringBuffer();
				all.append(count+"	");
				for(int i=0;i<d_a.length;i++) {
					all.append(d_a[i]+"	");
				}
				String model_buffer=all.toString();
				// URLEncoder turns the spaces inside each row into '+'.
				String query_key=URLEncoder.encode("qry");
				String query_value=URLEncoder.encode(model_buffer);
				String query=query_key+"="+query_value;
				 
				URL thisURL = getCodeBase();
				String protocol = thisURL.getProtocol();
				String host= thisURL.getHost();
				// getPort returns -1 when the code base has no explicit port, and the URL
				// constructor then uses the protocol's default port.
				int port = thisURL.getPort();
				String path = "/servlet/Geometry?"+query;

				// The data travel in the URL's query, not in a request body.
				URL url = new URL (protocol,host,port,path);
				URLConnection conn = url.openConnection();

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

			  	//get the returned HTML code and so on
				BufferedReader in =
					new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
				try {
					// getInputStream above sends the request; only the first reply line is read,
					// and it is dropped.
					in.readLine(); 
				} finally {
					in.close();
				}

				path="/lake/saveData.htm";
				URL url1 = new URL (protocol,host,80,path);

				// The browser is sent to the servlet URL with the same query, so the servlet is
				// requested again with the same data.
				getAppletContext().showDocument(url);
				
			}catch (SocketException ex){
					// Failures are only printed to standard error; the table stays as it was.
					System.err.println( "can not connect to host: " + ex);
			}catch(FileNotFoundException ex){
				System.err.println("Resource not find: "+ex );
			}catch (Exception ex){
				System.err.println( "General exception: " + ex.getClass().getName ()
				+ ": " + ex );
			}
		}

		// Empties both stores, after which ADD rebuilds the table row by row; dat is unchanged, so
		// the grid keeps its loaded scale.
		if(e.getSource()==SELF) {
			// Both are cleared together, and the empty curve is repainted.
			model.removeAllElements();
			v.clear();
			panel.repaint();
		}
	}
		
	





	/**
	 * Copies the selected row's depth and area into the text fields, so EDIT and INSERT start from
	 * its values.
	 */
	public void valueChanged(ListSelectionEvent e) { 

		JList my=(JList)e.getSource(); 
		String str=(String)my.getSelectedValue();

		// selection cleared (e.g. the selected entry was removed)
		if(str==null) {
			return;
		}
		// index is set after the null check, so it keeps the last selected layer when nothing is selected.
		index=my.getSelectedIndex();

		// Default whitespace splitting reads the fifteen spaces as one separator.
		StringTokenizer tk=new StringTokenizer(str);
		dep=tk.nextToken();
		are=tk.nextToken();

		depth.setText(dep);
		area.setText(are);
	}

	/**
	 * Throws NumberFormatException for text that is not a decimal number; the handlers rely on
	 * this to stop before changing anything.
	 */
	private double parseDouble(String str) { 
		return new Double(str).doubleValue();
	}



	//draw the graphics
	private static class DrawingPanel extends JPanel {
		/**
		 * The applet's own v, shared by reference, so edits show on the next repaint.
		 */
		private Vector da=null;
		private final Geometryapplet2 app;

		public DrawingPanel(Geometryapplet2 app, Vector da) {
			this.app = app; this.da=da;
		}

		
		public void mydrawing() {
			repaint();
		}

		public void paintComponent(Graphics g){
			super.paintComponent(g);
			int u=0; //every node's value
			// Pixels per metre of the deepest loaded depth, rounded up: a last depth of 10 gives
			// ceil(29.5) = 30, so lines fall at 0, 30, …, 300, labelled 0 to 10.
			int j=(int)(Math.ceil(295/app.parseDouble(app.dat[app.dat.length-2])));

			for(int i=0;i<=310;i=u*j) { 
				g.setColor(Color.gray); g.drawLine(0,i,500,i);
				g.setColor(Color.blue); g.drawString(""+u*1,2,i);
				u++;
			}

			int num=da.size();
			Point[] pnt=new Point[num];
			for(int i=0;i<num; ++i){
				pnt[i]=new Point((Point)app.v.get(i));
			}

			// With fewer than two points nothing is drawn here, so an empty table shows only the
			// grid.
			for(int i=0;i<num-1;++i){
				// x is the area as a fraction of the first point's area, times 500 px: with a
				// first area of 2,000,000, an area of 500,000 lands at 125 px.
				double x0=(double)(pnt[i].x)/((Point)da.firstElement()).x;
				double x1=(double)(pnt[i+1].x)/((Point)da.firstElement()).x; 
				// y is integer arithmetic against the last point's depth: 50 (5 m) over 100 (10 m)
				// gives 50*300/100 = 150 px. A last depth of 0 makes this division throw
				// ArithmeticException.
				g.drawLine((int)Math.round(x0*500),Math.round(pnt[i].y*300/((Point)da.lastElement()).y),
										(int)Math.round(x1*500),Math.round(pnt[i+1].y*300/((Point)da.lastElement()).y)); 
			}
		}
	} 




	
    /**
     * Draws the horizontal scale above the curve: a tick every 100 px, labelled in units of 10,000
     * m², so that 500 px equals the first area.
     */
    private static class RulerPanel extends JPanel implements SwingConstants{
        private int direction; 
        private double maxDistance;
        private int labelDistance;
        private int subdivisions;
        private int label;
        private int h, w;
       private final Geometryapplet2 app;
        public RulerPanel(Geometryapplet2 app, int direction, int w, int h, double distance,int label,int sub){
        	this.app=app;
            this.direction = direction;
            	this.maxDistance=distance; this.label=label; this.subdivisions=sub;
            	this.w=w; this.h=h;
   
        }

        public void paintComponent(Graphics g){
            super.paintComponent(g);
            if(direction==SwingConstants.HORIZONTAL){
                int max = w;

                int u=0; //every node's value
                int j=100; //tick spacing in pixels
                // Value of one 100 px step: a first area of 2,000,000 gives 2,000,000/5/10000 =
                // 40, so ticks read 0, 40, …, 200. First areas below 25,000 round to 0, and every
                // label then reads 0.
                long aa=Math.round(maxDistance/5.0/10000);

                // With w = 500 there are six ticks, from 0 to 500, each h*2/10 = 60 px tall.
                for(int i=0;i<=max;i=u*j) {
                    g.drawLine(i,0, i, h*2/10);
                    g.setColor(Color.blue); g.drawString(""+u*aa,i+2,10);  
                    u++;
                }
            }                           
        }
        	
    }//end of ruler
  
  	

}
