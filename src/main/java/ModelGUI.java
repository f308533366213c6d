/*
 * Runs a Swing editor and simulator for stock-and-flow models. Elements are placed, dragged,
 * linked and deleted with the mouse and the Delete key, and all of them are kept in one shared
 * list. One actionPerformed handles both the 10 ms repaint timer and every menu and dialog button,
 * and tells them apart by event source. Open and Save read and write a four-line text format: run
 * specs, then converters, stocks and flows. Run steps the model at a fixed interval and records
 * each element's value after every step into the open graph windows and, when a chart is visible,
 * into a map that is handed to a new chart window.
 */
import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * The frame is its own listener for the timer, every menu item, the two dialog buttons, the
 * display's mouse events and its own key events.
 */
public class ModelGUI extends JFrame implements ActionListener, MouseListener, MouseMotionListener, KeyListener{

	/**
	 * Chooses what the next mouse release inside the display creates; with NONE, a release
	 * finishes a drag instead.
	 */
	public static enum InsertElement{STOCK, FLOW, CONVERTER, NONE};
	
	private ModelDisplay display;
	
	/**
	 * Run, save, hit testing and default naming all iterate this list in order, and the graph and
	 * chart windows receive it as well.
	 */
	private ArrayList<ModelElement>model;
	private Timer timer;
	private Point dragloc;
	/**
	 * Set by "Connect to..." only when exactly one element is selected; the next click in the
	 * display then picks the target for connecter.
	 */
	private boolean connecting;
	private ModelElement connecter;
	private InsertElement insert;
	/**
	 * The number of run steps is runtime / dt, rounded up; the defaults of 100 / 0.25 give 400
	 * steps.
	 */
	private double dt;
	private double runtime;
	
	private JMenuBar toolbar;
	private JMenu filemenu;
	private JMenuItem open;
	private JMenuItem save;
	private JMenuItem help;
	private JMenuItem exit;
	
	private JMenu elementmenu;
	private JMenuItem stock;
	private JMenuItem flow;
	private JMenuItem converter;
	private JMenuItem connectto;
	
	private JMenu runmenu;
	private JMenuItem run;
	private JMenuItem runspecs;
	
	private JMenu displaymenu;
	private JMenuItem graph;
	private JMenuItem chart;
	
	private JButton ok;
	private JButton cancel;
	/**
	 * Built once in the constructor; Run Specs shows it, and Ok or Cancel hides it again.
	 */
	private JFrame specs;
	
	private JTextField dtfield;
	private JTextField timefield;
	
	/**
	 * Offset from the pointer to the dragged element's location, fixed at the first drag event so
	 * that the element does not jump to the pointer.
	 */
	private int dx;
	private int dy;
	private boolean isDragged;
	/**
	 * Tracked by mouseEntered and mouseExited; handlers check it before reading
	 * display.getMousePosition, which returns null when the pointer is outside the component.
	 */
	private boolean isInPanel;
	/**
	 * The element under the last press; every release inside the panel clears it.
	 */
	private ModelElement selection;
	/**
	 * Numeric suffix for default names of the form "Object"+n.
	 */
	private int namecounter;
	/**
	 * Time in milliseconds of the previous click, used to detect double clicks.
	 */
	private long timeclick;
	
	/**
	 * Every graph window opened since the last Open; each one repaints on each timer tick and gets
	 * points during a run. Only one chart window is kept at a time.
	 */
	private ArrayList<GraphGUI> guis;
	private ChartGUI chartgui;
	
	public ModelGUI(){
		super("Model");
		setBounds(50,50, 1000, 700);
		setResizable(false);
		
		// Fires actionPerformed every 10 ms; the source check there separates these ticks from
		// menu actions.
		timer = new Timer(10, this);
		
		display = new ModelDisplay();
		model = new ArrayList<ModelElement>();
		connecting = false;
		connecter = null;
		dragloc = null;
		insert = InsertElement.NONE;
		
		dt = 0.25;
		runtime = 100;
		
		dx = 0;
		dy = 0;
		isDragged = false;
		selection = null;
		namecounter = 1;
		
		guis = new ArrayList<GraphGUI>();
		chartgui = null;
		
		   toolbar = new JMenuBar();
		   
		   //set up file menu
		   filemenu = new JMenu("File");
		   open = new JMenuItem("Open");
		   save = new JMenuItem("Save");
		   help = new JMenuItem("Help");
		   exit = new JMenuItem("Exit");
		   open.addActionListener(this);
		   save.addActionListener(this);
		   help.addActionListener(this);
		   exit.addActionListener(this);
		   filemenu.add(open);
		   filemenu.add(save);
		   filemenu.add(help);
		   filemenu.add(exit);
		   toolbar.add(filemenu);
		   
		   //set up element menu
		   elementmenu = new JMenu("Elements");
		   stock = new JMenuItem("Stock");
		   flow = new JMenuItem("Flow");
		   converter = new JMenuItem("Converter");
		   connectto = new JMenuItem("Connect to...");
		   stock.addActionListener(this);
		   flow.addActionListener(this);
		   converter.addActionListener(this);
		   connectto.addActionListener(this);
		   elementmenu.add(stock);
		   elementmenu.add(flow);
		   elementmenu.add(converter);
		   elementmenu.add(connectto);
		   toolbar.add(elementmenu);

		   //set up run menu
		   runmenu = new JMenu("Run");
		   run = new JMenuItem("Run");
		   runspecs = new JMenuItem("Run Specs");
		   run.addActionListener(this);
		   runspecs.addActionListener(this);
		   runmenu.add(run);
		   runmenu.add(runspecs);
		   toolbar.add(runmenu);
		   
		   //set up display menu
		   displaymenu = new JMenu("Display");
		   graph = new JMenuItem("Graph");
		   chart = new JMenuItem("Chart");
		   graph.addActionListener(this);
		   chart.addActionListener(this);
		   displaymenu.add(graph);
		   displaymenu.add(chart);
		   toolbar.add(displaymenu);
		   
		   setJMenuBar(toolbar);
		   
		   //set up run specs window
		   specs = new JFrame("Run Specs");
		   specs.setBounds(150, 150, 200, 100);
		   specs.setResizable(false);
		   ok = new JButton("Ok");
		   ok.addActionListener(this);
		   cancel = new JButton("Cancel");
		   cancel.addActionListener(this);
		   // The fields start from the defaults and are reloaded from dt and runtime each time Run
		   // Specs is opened.
		   dtfield = new JTextField(""+dt);
		   timefield = new JTextField(""+runtime);
		   Box box = new Box(BoxLayout.Y_AXIS);
		   Box box2 = new Box(BoxLayout.X_AXIS);
		   box2.add(new JLabel("DT: "));
		   box2.add(dtfield);
		   box.add(box2);
		   box2 = new Box(BoxLayout.X_AXIS);
		   box2.add(new JLabel("Run Time: "));
		   box2.add(timefield);
		   box.add(box2);
		   specs.add(box, BorderLayout.CENTER);
		   Box b = new Box(BoxLayout.X_AXIS);
		   b.add(new JLabel("      "));
		   b.add(ok);
		   b.add(new JLabel("           "));
		   b.add(cancel);
		   specs.add(b, BorderLayout.SOUTH);
		   
		   timer.start();
		   display.addMouseListener(this);
		   display.addMouseMotionListener(this);
		   // The key listener sits on the frame rather than on the display, so Delete only works
		   // while the frame has focus.
		   addKeyListener(this);
		   
		   add(display, BorderLayout.CENTER);
	}
	
	public void start(){
		setVisible(true);
	}
	
	public static void main(String[] args){
		new ModelGUI().start();
	}

	@Override
	public void actionPerformed(ActionEvent arg0){
		Object o = arg0.getSource();
		// The timer tick redraws the model and every graph window.
		if (o == timer){
			display.draw(model);
			for (GraphGUI d : guis)
				d.paintGraphic();
			repaint();
		}
		else if (o == open){
			JFileChooser j = new JFileChooser();
			j.setFileSelectionMode(JFileChooser.FILES_ONLY);
			j.showOpenDialog(null);
			File f = j.getSelectedFile();
			// A cancelled dialog returns no file, and then nothing changes.
			if (f != null){
			Scanner input = null;
			try{
				input = new Scanner(f);
			}
			catch(FileNotFoundException ex){
				JOptionPane.showMessageDialog(null, "Could not open " + f.getName());
			}
			if (input != null){
				this.setTitle(f.getName());
				model = new ArrayList<ModelElement>();
				// The first line holds the run specs as "dt,runtime"; for example, "0.25,100.0"
				// gives a dt of 0.25 and a runtime of 100.
				String line1 = input.nextLine();//run specs
				dt = Double.parseDouble(line1.substring(0, line1.indexOf(",")));
				runtime = Double.parseDouble(line1.substring(line1.indexOf(",")+1));
				
				//load converters
				String line2 = input.nextLine();
				// Converters are separated by "_", and each one is "name,x,y,value"; a blank line
				// splits into one empty string, which the loop skips.
				String[] converters = line2.split("_");
				for (String converter : converters){
					if (!converter.equals("")){
						String[] data = converter.split(",");
						// Saved coordinates are those of getLocation(), so the half size that each
						// constructor takes off is added back here, or elements shift on every save
						// and load.
						Converter c = new Converter(data[0], Integer.parseInt(data[1])+Converter.RADIUS, Integer.parseInt(data[2])+Converter.RADIUS);
						c.setValue(Double.parseDouble(data[3]));
						model.add(c);
					}
				}
				
				//load stocks
				String line3 = input.nextLine();
				String[] stockdata = line3.split("_");
				// Stocks are held outside model until the end, so that flows can name them as ends
				// and connections first. As a result, the rebuilt list holds converters, then
				// flows, then stocks.
				ArrayList<Stock> stocks = new ArrayList<Stock>();
				ArrayList<ArrayList<String>> stockflows = new ArrayList<ArrayList<String>>();
				for (String stock : stockdata){
					if (!stock.equals("")){
						// Each stock is "name,x,y,value;flowname,flowname". The -1 limit keeps an
						// empty flow field, so data[1] exists even for a stock without flows.
						String[] data = stock.split(";", -1);
						String[] info = data[0].split(",");
						Stock s = new Stock(info[0], Integer.parseInt(info[1])+Stock.WIDTH/2, Integer.parseInt(info[2])+Stock.HEIGHT/2);
						s.setValue(Double.parseDouble(info[3]));
						String[] flows = data[1].split(",");
						ArrayList<String> stockflow = new ArrayList<String>();
						for (String fl : flows)
							stockflow.add(fl);
						// stockflows is parallel to stocks: index i holds the flow names of stock
						// i.
						stockflows.add(stockflow);
						stocks.add(s);
					}
				}
				
				//loads flows
				String line4 = input.nextLine();
				input.close();
				// Each flow is "name,x,y,DIRECTION;function tokens;connection names;left
				// stock;right stock". The -1 limit keeps empty trailing fields, so data[3] and
				// data[4] exist when a flow has no ends.
				String[] flows = line4.split("_");
				ArrayList<Flow> loadedflows = new ArrayList<Flow>();
				ArrayList<String[]> flowconnections = new ArrayList<String[]>();
				ArrayList<ArrayList<String>> flowfunctions = new ArrayList<ArrayList<String>>();
				for (String flow : flows){
					if (!flow.equals("")){
						String[] data = flow.split(";", -1);
						String[] info = data[0].split(",");
						Flow fl = new Flow(info[0], Integer.parseInt(info[1])+Flow.RADIUS, Integer.parseInt(info[2])+Flow.RADIUS);
				 		// Only the three listed names change the direction; any other value leaves
				 		// whatever the Flow constructor set.
				 		if (info[3].equals("RIGHT"))
							fl.setFlowDirection(Flow.FlowDirection.RIGHT);
						if (info[3].equals("LEFT"))
							fl.setFlowDirection(Flow.FlowDirection.LEFT);
						if (info[3].equals("BIFLOW"))
							fl.setFlowDirection(Flow.FlowDirection.BIFLOW);
						
						String[] functiondata = data[1].split(",");
						ArrayList<String> function = new ArrayList<String>();
						// An empty field is an empty function, not one empty token.
						if (data[1].length() > 0)
							for (String fd : functiondata)
								function.add(fd);
						
						loadedflows.add(fl);
						// Connection names are kept as text because they can refer to flows that
						// are read later on this same line.
						flowconnections.add(data[2].split(","));
						flowfunctions.add(function);
						
						// End stocks can be resolved at once because every stock was built from
						// the previous line.
						if (data[3].length() > 0)
							for (Stock s : stocks)
								if (s.getName().equals(data[3]))
									fl.connectLeft(s);
						
						if (data[4].length() > 0)
							for (Stock s : stocks)
								if (s.getName().equals(data[4]))
									fl.connectRight(s);
						
						model.add(fl);
					}
				}
				
				// Connection names are matched once every flow exists, against the converters,
				// the flows and the loaded stocks; each function is set after its connections.
				for (int i = 0; i < loadedflows.size(); i++){
					Flow fl = loadedflows.get(i);
					for (String connection : flowconnections.get(i)){
						for (ModelElement m : model)
							if (m.getName().equals(connection))
								fl.addConnection(m);
						for (ModelElement m : stocks)
							if (m.getName().equals(connection))
								fl.addConnection(m);
					}
					
					fl.setFunction(flowfunctions.get(i));
				}
				
				// Each stock's flow names are matched against the loaded flows, and the stock is
				// then appended to model.
				for (int i = 0; i < stocks.size(); i++){
					for (String flow : stockflows.get(i))
						for (ModelElement m : model)
							if (m instanceof Flow)
								if (m.getName().equals(flow))
								stocks.get(i).connectFlow((Flow)m);
					model.add(stocks.get(i));
				}
				connecting = false;
				connecter = null;
				dragloc = null;
				insert = InsertElement.NONE;
				dx = 0;
				dy = 0;
				isDragged = false;
				selection = null;
				// For example, 5 loaded elements give "Object6" as the next default name;
				// mouseReleased still skips any name that is already taken.
				namecounter = model.size()+1;
				// Existing graph and chart windows are detached from this frame but not closed.
				guis = new ArrayList<GraphGUI>();
				chartgui = null;
			}
			}
		}
		else if (o == save){
			JFileChooser j = new JFileChooser();
			j.setFileSelectionMode(JFileChooser.FILES_ONLY);
			j.showSaveDialog(null);
			File f = j.getSelectedFile();
			if (f != null){
				try{
					// A failure here is ignored; the PrintWriter below reports a file that cannot
					// be written.
					f.createNewFile();
				}
				catch(IOException ex){}
				PrintWriter write = null;
				try {
					write = new PrintWriter(f);
				} catch (FileNotFoundException ex) {
					JOptionPane.showMessageDialog(null, "Could not save " + f.getName());
				}
				if (write != null){
					this.setTitle(f.getName());
					// Writes the same four lines, in the same order, that Open reads.
					write.println(dt+","+runtime);
					String s = "";
					for (ModelElement element : model)
						if (element instanceof Converter){
							// getLocation is written as it is, and Open adds each element's half
							// size back to it.
							s = s + element.getName() + "," + element.getLocation().x + "," + element.getLocation().y + "," + element.getValue();
							s = s + "_";
						}
					// Drops the trailing "_". With no converters the line is empty, and Open skips
					// it.
					if (s.length() > 0)
						s = s.substring(0, s.length()-1);
					write.println(s);
					s = "";
					for (ModelElement element : model)
						if (element instanceof Stock){
							// ";" separates the stock's own fields from its flow names; the
							// trailing comma is trimmed only when at least one flow was written.
							s = s + element.getName() + "," + element.getLocation().x + "," + element.getLocation().y + "," + element.getValue() + ";";
							for (Flow flow : ((Stock)element).getFlows())
								s = s + flow.getName() + ",";
							if (((Stock)element).getFlows().size() > 0)
								s = s.substring(0, s.length()-1);
							s = s + "_";
						}
					if (s.length() > 0)
						s = s.substring(0, s.length()-1);
					write.println(s);
					s = "";
					for (ModelElement element : model)
						if (element instanceof Flow){
							// For example, a flow with no function, one connection and only a left
							// stock is written as "Object2,100,200,RIGHT;;Object3;Object1;".
							s = s + element.getName() + "," + element.getLocation().x + "," + element.getLocation().y + "," + ((Flow)element).getDirection() + ";";
							for (String c : ((Flow)element).getFunction())
								s = s + c + ",";
							if (((Flow)element).getFunction().size() > 0)
								s = s.substring(0, s.length()-1);
							s = s + ";";
							for (ModelElement m : element.getConnections())
								s = s + m.getName() + ",";
							if (element.getConnections().size() > 0)
								s = s.substring(0, s.length()-1);
							s = s + ";";
							// An unattached end is written as an empty field, which Open treats as
							// no stock.
							if (((Flow)element).getLeft() != null)
								s = s + ((Flow)element).getLeft().getName();
							s = s + ";";
							if (((Flow)element).getRight() != null)
								s = s + ((Flow)element).getRight().getName();
							s = s + "_";
						}
					if (s.length() > 0)
						s = s.substring(0, s.length()-1);
					write.println(s);
					write.flush();
					write.close();
				}
			}
		}
		else if (o == help){
			JOptionPane.showMessageDialog(null, "To create an element, simply select it from the menu and then click in the display.\n "
					+ "To connect two elements, select the item that you want to connect, then select the \"Connect To...\" menu item and finally "
					+ "the item you want to connect it to.\n To modify an item simply double click on it and options will appear.\n To see a graph "
					+ "or table, open one from the menu and select the elements that you want to visualize in its menu.\n This is meant to be a simplified "
					+ "version of STELLA, not a full modeling application.");
		}
		else if (o == exit){
			// Ends the JVM at once, which closes every window.
			System.exit(1);
		}
		else if (o == stock){
			// This only sets the mode; the element is created at the next mouse release inside the
			// display.
			insert = InsertElement.STOCK;
		}
		else if (o == flow){
			insert = InsertElement.FLOW;
		}
		else if (o == converter){
			insert = InsertElement.CONVERTER;
		}
		else if (o == connectto){
			// connecter ends up as the last selected element, but connect mode starts only when
			// exactly one element was selected. Its selection is cleared so that the next click
			// picks the target. Any pending insert is cancelled in every case.
			int count = 0;
			for (ModelElement m : model)
				if (m.isSelected()){
					count++;
					connecter = m;
				}
			if (count == 1){
				connecting = true;
				connecter.makeSelection(false);
			}
			insert = InsertElement.NONE;
		}
		else if (o == run){
			// Graph series are cleared so that each run starts from an empty plot.
			for (GraphGUI d : guis)
				d.emptyMap();
			boolean needChart = false;
			ArrayList<ModelElement> displayedelements = null;
			// A chart that the user has hidden is dropped. A visible one has its chosen elements
			// saved and is hidden, to be rebuilt with this run's data.
			if (chartgui != null)
				if (!chartgui.isVisible())
					chartgui = null;
			if (chartgui != null){
				needChart = true;
				displayedelements = chartgui.getDisplayedElements();
				chartgui.setVisible(false);
			}
			// Without a chart, displayedelements stays null, so addPoint records nothing and the
			// map stays empty.
			HashMap<ModelElement, ArrayList<Double>> elementpointmap = new HashMap<ModelElement, ArrayList<Double>>();
			// The values before the first step are recorded as point 0, so 400 steps give 401
			// points per element.
			for (ModelElement m : model){
				for (GraphGUI d : guis){
					d.addPoint(m, m.getValue());
				}
				addPoint(displayedelements, elementpointmap, m, m.getValue());
			}
			// The comparison uses the double ratio, so an uneven ratio rounds up: a runtime of 10
			// with a dt of 3 runs i = 0 to 3, which is 4 steps. A runtime of zero or less runs no
			// steps and records only the starting points.
			for (int i = 0; i < runtime / dt; i++){
				// Within each step, flows go through a run pass over all of them and then an
				// update pass. Only after that do stocks and converters get their own run pass and
				// update pass.
				for (ModelElement m : model){
					if (m instanceof Flow)
						m.run(dt);
				}
				for (ModelElement m : model){
					if (m instanceof Flow)
						m.update();
				}
				for (ModelElement m : model){
					if (m instanceof Stock || m instanceof Converter)
						m.run(dt);
				}
				for (ModelElement m : model){
					if (m instanceof Stock || m instanceof Converter)
						m.update();
				}
				for (ModelElement m : model){
					for (GraphGUI d : guis){
						d.addPoint(m, m.getValue());
					}
					addPoint(displayedelements, elementpointmap, m, m.getValue());
				}
			}
			// Every element is refreshed once the whole run has finished.
			for (ModelElement m : model)
				m.refresh();
			for (GraphGUI d : guis)
				d.paintGraphic();
			if (needChart){
				// The new chart gets the saved element choice and the series collected during this
				// run.
				chartgui = new ChartGUI("Chart", model, displayedelements, elementpointmap, dt, runtime);
			}
		}
		else if (o == runspecs){
			dtfield.setText(dt+"");
			timefield.setText(runtime+"");
			specs.setVisible(true);
		}
		else if (o == graph){
			// Each new graph window shares the current model list and takes the current run specs.
			GraphGUI d = new GraphGUI("Graph", model);
			guis.add(d);
			d.setVisible(true);
			d.setDT(dt);
			d.setRunTime(runtime);
		}
		else if (o == chart){
			// Only one chart is kept; the previous one is hidden and replaced.
			if (chartgui != null)
				chartgui.setVisible(false);
			chartgui = new ChartGUI("Chart", model, null, null, dt, runtime);
		}
		else if (o == ok){
			try{
				// An unparsable entry, or a DT of zero, keeps the previous value; open graph
				// windows get the new settings.
				double newdt = Double.parseDouble(dtfield.getText());
				if (newdt != 0)
					dt = newdt;
			}
			catch(NumberFormatException ex){}
			// Any number that parses is accepted here, including zero or a negative value, and
			// either one makes a run take no steps.
			try{
				runtime = Double.parseDouble(timefield.getText());
			}
			catch(NumberFormatException ex){}
			specs.setVisible(false);
			for (GraphGUI d : guis){
				d.setDT(dt);
				d.setRunTime(runtime);
			}
		}
		else if (o == cancel)
			specs.setVisible(false);
	}

	/**
	 * Appends the value d to e's series only when a chart is shown and that chart displays e; the
	 * first value for an element creates its list.
	 */
	public void addPoint(ArrayList<ModelElement> displayedelements, HashMap<ModelElement, ArrayList<Double>> map, ModelElement e, Double d){
		if (displayedelements != null){
			if (displayedelements.contains(e)){
				ArrayList<Double> list = null;
				if (map.get(e) == null)
					list = new ArrayList<Double>();
				else
					list = map.get(e);
				list.add(d);
				map.put(e, list);
			}
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent arg0) {
		Point mousepos;
		// A double click is a click within 500 ms of the previous one. Each selected element gets
		// an editor with the names of all other elements: flows open a FlowEditor, and any other
		// element opens an OtherEditor that also gets the list of flows.
		if (new Date().getTime() - timeclick < 500)
			for (ModelElement item : model){
				if (item.isSelected()){
					ArrayList<String> names = new ArrayList<String>();
					for (ModelElement m : model)
						if (item != m)
							names.add(m.getName());
						if (item instanceof Flow)
							new FlowEditor((Flow)item, names);
						else{
							ArrayList<Flow> flows = new ArrayList<Flow>();
							for (ModelElement m : model)
								if (m instanceof Flow)
									flows.add((Flow)m);
							new OtherEditor(item, names, flows);
						}
				}
			}
		// The target is chosen with the same hit test as mousePressed. The link is always stored
		// on a flow: on the target if it is a flow, otherwise on connecter if that is a flow. When
		// neither is a flow, nothing is linked. Connect mode ends either way.
		if (connecting){
			if (isInPanel){
				mousepos = display.getMousePosition();
				for (ModelElement item : model){
					item.makeSelection(false);
					if (item.containsPoint(mousepos))
						if (selection == null || selection.equals(item)){
							item.makeSelection(true);
							selection = item;
						}
				}
			}
			if (selection != null){
				if (selection instanceof Flow && selection != connecter)
					selection.addConnection(connecter);
				else if (connecter instanceof Flow && selection != connecter)
					connecter.addConnection(selection);
				selection.makeSelection(false);
				selection = null;
			}
			connecting = false;
		}
		// Stored after handling, so the next click measures its gap from this one.
		timeclick = new Date().getTime();
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
		isInPanel = true;
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
		isInPanel = false;
	}

	@Override
	public void mousePressed(MouseEvent arg0) {
		// Deselects every element, then selects the first element in list order that lies under
		// the pointer.
		Point mousepos;
		if (isInPanel){
			mousepos = display.getMousePosition();
			for (ModelElement item : model){
				item.makeSelection(false);
				if (item.containsPoint(mousepos))
					if (selection == null || selection.equals(item)){
						item.makeSelection(true);
						selection = item;
					}
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent arg0) {
		if (isInPanel){
			Point p = display.getMousePosition();
			// A default name that an element already holds, as after Open or a rename, is skipped.
			for (int i = 0; i < model.size(); i++)
				if (model.get(i).getName().equals("Object"+namecounter)){
					namecounter++;
					i = -1;
				}
			// Each branch creates the element at the release point and hands the grown list to
			// every open graph and chart window.
			if (insert == InsertElement.STOCK){
				Stock s = new Stock("Object"+namecounter, p.x, p.y);
				model.add(s);
				namecounter++;
				for (GraphGUI d : guis){
					d.updateModelElements(model);
				}
				if (chartgui != null)
					chartgui.updateModelElements(model);
			}
			else if (insert == InsertElement.FLOW){
				Flow f = new Flow("Object"+namecounter, p.x, p.y);
				model.add(f);
				namecounter++;
				for (GraphGUI d : guis){
					d.updateModelElements(model);
				}
				if (chartgui != null)
					chartgui.updateModelElements(model);
			}
			else if (insert == InsertElement.CONVERTER){
				Converter c = new Converter("Object"+namecounter, p.x, p.y);
				model.add(c);
				namecounter++;
				for (GraphGUI d : guis){
					d.updateModelElements(model);
				}
				if (chartgui != null)
					chartgui.updateModelElements(model);
			}
			else if (isDragged){
				// Dropping a stock on a flow end point it is not yet attached to links both sides
				// and moves the stock next to that end.
				if (selection instanceof Stock){
					for (ModelElement item : model)
						if (item instanceof Flow){
							if (selection.containsPoint(((Flow)item).getLeftEndPoint()) && !((Flow)item).isLeft((Stock)selection)){
								((Stock)selection).connectFlow((Flow)item);
								((Flow)item).connectLeft((Stock)selection);
								// Puts the stock's right edge at the flow's left end, centred
								// vertically on it.
								selection.setLocation(new Point(((Flow)item).getLeftEndPoint().x-Stock.WIDTH, ((Flow)item).getLeftEndPoint().y-Stock.HEIGHT/2));
							}
							else if (selection.containsPoint(((Flow)item).getRightEndPoint()) && !((Flow)item).isRight((Stock)selection)){
								((Stock)selection).connectFlow((Flow)item);
								((Flow)item).connectRight((Stock)selection);
								// Puts the stock's left edge at the flow's right end.
								selection.setLocation(new Point(((Flow)item).getRightEndPoint().x, ((Flow)item).getRightEndPoint().y-Stock.HEIGHT/2));
							}
						}
				}
				if (selection instanceof Flow){
					for (ModelElement item : model)
						if (item instanceof Stock){
							if (item.containsPoint(((Flow)selection).getLeftEndPoint()) && !((Flow)selection).isLeft((Stock)item)){
								((Stock)item).connectFlow((Flow)selection);
								((Flow)selection).connectLeft((Stock)item);
								// Places the flow to the right of the stock, one stock width plus
								// the flow length from its left edge, and centres it vertically on
								// the stock.
								selection.setLocation(new Point(item.getLocation().x + Stock.WIDTH + ((Flow)selection).getLength(), item.getLocation().y + Stock.HEIGHT/2-Flow.RADIUS));
							}
							else if (item.containsPoint(((Flow)selection).getRightEndPoint()) && !((Flow)selection).isRight((Stock)item)){
								((Stock)item).connectFlow((Flow)selection);
								((Flow)selection).connectRight((Stock)item);
								// Places the flow to the left of the stock, offset by its length
								// plus its diameter from the stock's left edge.
								selection.setLocation(new Point(item.getLocation().x - ((Flow)selection).getLength() - 2*Flow.RADIUS, item.getLocation().y + Stock.HEIGHT/2-Flow.RADIUS));
							}
						}
				}
			}
			// Every release inside the panel ends insert mode and the drag, and clears the
			// selection.
			insert = InsertElement.NONE;
			isDragged = false;
			selection = null;
		}
    }
	
	@Override
	public void mouseDragged(MouseEvent arg0){
		if (isInPanel){
			Point mousepos = display.getMousePosition();
			for (ModelElement item1 : model){
				Point itempos = item1.getLocation();
				// A selected element keeps following the pointer once a drag has begun, even if
				// the pointer outruns it.
				if (item1.isSelected() && (isDragged || item1.containsPoint(mousepos)))
					if (selection == null || selection.equals(item1)){
						dragloc = mousepos;
						if (!isDragged){
							// The offset is taken only at the first drag event and reused until
							// release.
							dx = Math.abs(dragloc.x - itempos.x);
							dy = Math.abs(dragloc.y - itempos.y);
						}
						isDragged = true;
						item1.setLocation(new Point (dragloc.x-dx, dragloc.y-dy));
					}
			}
		}
	}
	
	@Override
	public void mouseMoved(MouseEvent arg0){
	}

	@Override
	public void keyPressed(KeyEvent e){
	}

	@Override
	public void keyReleased(KeyEvent e){
		int key = e.getKeyCode();
		// Removes only the first selected element and then returns, so other selected elements
		// stay.
		if (key == KeyEvent.VK_DELETE)
			for (int i = 0; i < model.size(); i++){
				ModelElement m = model.get(i);
				if (m.isSelected()){
					model.remove(m);
					i--;
					for (ModelElement item : model){
						// The removed element is taken out of every remaining element's
						// connections and stock-to-flow links, and the open windows get the shrunk
						// list.
						item.getConnections().remove(m);
						if (item instanceof Stock && m instanceof Flow){
							((Stock)item).disconnectFlow((Flow)m);
							if (((Flow)m).isLeft((Stock)item))
								((Flow)m).deleteLeft();
							else if (((Flow)m).isRight((Stock)item))
								((Flow)m).deleteRight();
						}
						if (m instanceof Stock && item instanceof Flow){
							((Stock)m).disconnectFlow((Flow)item);
							if (((Flow)item).isLeft((Stock)m))
									((Flow)item).deleteLeft();
							else if (((Flow)item).isRight((Stock)m))
									((Flow)item).deleteRight();
						}
					}
					for (GraphGUI d : guis)
						d.updateModelElements(model);
					if (chartgui != null)
						chartgui.updateModelElements(model);
					return;
				}
			}
	}

	@Override
	public void keyTyped(KeyEvent e){
	}
}
