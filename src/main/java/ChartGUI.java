import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ChartGUI extends JFrame implements ActionListener{
	private JTable table;
	private ArrayList<ModelElement> elements;
	private JMenuBar toolbar;
    private JMenu elementmenu;
    private ArrayList<JMenuItem> elementbuttons;
    private ArrayList<ModelElement> displayedelements;
    private HashMap<ModelElement,ArrayList<Double>> points;
    private double dt;
    private double runtime;
    private JScrollPane pane;
    
    
	/**
	 * A null map or null d is replaced by an empty one. A non-null d is kept as the same list, so
	 * toggling menu items also changes the list the caller passed in.
	 */
	public ChartGUI(String title, ArrayList<ModelElement> e, ArrayList<ModelElement> d, HashMap<ModelElement, ArrayList<Double>> map, double deltat, double rtime) {
		super(title);
		setBounds(800,50,400,400);
		dt = deltat;
		runtime = rtime;
		points = map; 
		if(map == null) {
			points = new HashMap<ModelElement,ArrayList<Double>>();
		}
		elements = e;
		elementbuttons = new ArrayList<JMenuItem>();
		displayedelements = d;
		if(displayedelements == null) {
			displayedelements = new ArrayList<ModelElement>();
		}
		toolbar = new JMenuBar();
		elementmenu = new JMenu("Elements");
		toolbar.add(elementmenu);
		
		//create a button for each available ModelElement
        for (ModelElement item: elements) {
        	JMenuItem m = new JMenuItem(item.getName());
        	if(displayedelements != null) {
        		if(displayedelements.contains(item)) {
	        		m.setText(item.getName() + "  " + '\u2713');
        		}
        	}
            elementmenu.add(m);
            elementbuttons.add(m);
            m.addActionListener(this);
        }
        
        setJMenuBar(toolbar);
        createPanel();
        add(pane);
        setVisible(true);
	}
	
	/**
	 * determines which menu item the user selected and
	 * changes its text to include/remove "  \u2713" to 
	 * mark if the entity should be displayed or removed
	 * @param event
	 */
	public void actionPerformed(ActionEvent event) {
        Object src = event.getSource();
        // Position i in elementbuttons matches position i in elements because both lists are
        // filled in the same loop, so they must always be rebuilt together.
        for(int i = 0; i < elementbuttons.size(); i++) {
			JMenuItem button = elementbuttons.get(i);
			if(src == button) {
				String text = button.getText();
				if (text.contains("  " + '\u2713')) { //remove the checkmark and remove the entity from displayedelement
					button.setText(text.substring(0, text.indexOf("  " + '\u2713')));
					displayedelements.remove(elements.get(i));
				} else { //add the checkmark and add the entity into displayedelement
					button.setText(text + "  " + '\u2713');
					displayedelements.add(elements.get(i));
				}
			}
		}
    }
	
	/**
	 * updates the available model elements that can be displayed
	 * @param list
	 */
	public void updateModelElements(ArrayList<ModelElement> list) {
		// Check marks survive the rebuild because they are derived from displayedelements, which
		// this method leaves unchanged.
		elementmenu.removeAll();
		elementbuttons = new ArrayList<JMenuItem>();
		elements = list;
		for (ModelElement item: elements) {
        	JMenuItem m = new JMenuItem(item.getName());
        	if(displayedelements != null) {
        		if(displayedelements.contains(item)) {
	        		m.setText(item.getName() + "  " + '\u2713');
        		}
        	}
            elementmenu.add(m);
            elementbuttons.add(m);
            m.addActionListener(this);
        }
	}
	
	/**
	 * adds a point for a given model element
	 * @param m
	 * @param d
	 */
	public void addPoint(ModelElement m, Double d){
		// Only elements currently in displayedelements record points. Each series list is created
		// when its first point arrives.
		if(displayedelements.contains(m)) {
		    ArrayList<Double> list = null;
		    if(points.get(m) == null) {
			    list = new ArrayList<Double>();
		    } else {
			    list = points.get(m);
		    }
		    list.add(d);
		    points.put(m, list);
		}
	}
	
	/**
	 * constructs the panel that contains the table and puts the data into the table
	 * to be displayed
	 */
	public void createPanel(){
		String[] columnNames = new String[points.size() + 1];
	    columnNames[0] = "Time";
	    Set<ModelElement> names = points.keySet();
	    // One row per time step, including time zero, as many steps as ModelGUI's run takes. For
	    // example, runtime 10 and dt 0.5 give 20 + 1 = 21 rows, covering times 0.0 to 10.0, and
	    // runtime 10 and dt 3 give 4 + 1 = 5 rows. Cells for which a series has no point stay null.
	    Double[][] values = new Double[(int)Math.ceil(runtime/dt)+1][names.size()+1];
	    int counter = 1;
	    for(int i = 0; i < values.length; i++) {
	    	values[i][0] = dt*i;
	    }
	    // Column order follows the HashMap key set, not the order of elements or
	    // displayedelements.
	    for(ModelElement item: names) {
	    	columnNames[counter] = item.getName();
	    	ArrayList<Double> chartPoints = points.get(item);
		    for(int i = 0; i < chartPoints.size(); i++) {
		    	// The value is cut toward zero at four decimals, at any size, so 1.234567 shows as
		    	// 1.2345 and -1.234567 as -1.2345.
		    	values[i][counter] = Graph.fourDecimals(chartPoints.get(i));
		    }
		    counter ++;
	    }
	      
	    table = new JTable(values, columnNames);
	    table.setEnabled(false);
		pane = new JScrollPane(table);
	}
	
	public ArrayList<ModelElement> getDisplayedElements() {
		return displayedelements;
	}
}
