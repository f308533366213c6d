/*
 * Shows a fixed-size window whose "Elements" menu lists the model elements, lets the user check
 * which of them to plot, and collects their values over time for drawing. Each menu item toggles
 * its element in and out of the displayed set through actionPerformed. addPoint records a value
 * only for checked elements, appending to that element's series in call order. paintGraphic hands
 * the whole series map to the Graph panel, and emptyMap discards all series while keeping the
 * selection.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GraphGUI extends JFrame 
implements ActionListener 
{
	
	private Graph graphic;
	private ArrayList<ModelElement> elements;
	private JMenuBar toolbar;
	private JMenu elementmenu;
	private ArrayList<JMenuItem> elementbuttons;
	private ArrayList<ModelElement> displayedelements;
	private HashMap<ModelElement, ArrayList<Double> > points;
	
	
	public GraphGUI( String title, ArrayList<ModelElement> e ) 
	{
		super(title);
		setBounds( 800, 50, 750, 600 );
		setResizable(false);
		
		graphic = new Graph( new HashMap<ModelElement, ArrayList<Double> >() );
		graphic.updatePanel();
		elements = e;
		
		toolbar = new JMenuBar();
		elementmenu = new JMenu("Elements");
		updateModelElements( elements );
		
		
		
		toolbar.add(elementmenu);
		
		setJMenuBar( toolbar );

		
		
		setVisible(true);
		displayedelements = new ArrayList<ModelElement>();
		points = new HashMap<ModelElement, ArrayList<Double> >();
		
		add(graphic);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		
		
		
		// Buttons and elements are matched by position, because updateModelElements builds both
		// lists in the same order.
		for( int i = 0; i < elementbuttons.size(); i++ )
		{
			JMenuItem button = elementbuttons.get(i);
			
			if( src == button )
			{
				String text = button.getText();
				
				// The check is added with two spaces, and one space plus the mark is enough to
				// detect it; both spaces go with it.
				if( text.contains(" " + '\u2713') )
				{
					button.setText( text.substring(0,text.indexOf("  "+'\u2713')) );
					displayedelements.remove( elements.get(i) );
				}
				else
				{
					button.setText( text + "  " + '\u2713' );
					displayedelements.add( elements.get(i) );
				}
			}
				
		}
	}
	
	public void updateModelElements( ArrayList<ModelElement> list ) 
	{
		elementbuttons = new ArrayList<JMenuItem>();
		elementmenu.removeAll();
		elements = list;
		
		for( ModelElement item : elements )
		{
			JMenuItem m = new JMenuItem( item.getName() );
			// The constructor calls updateModelElements before displayedelements is assigned, so
			// it is still null on that first call. On later calls, elements that are still checked
			// get their mark back on the rebuilt items.
			if( displayedelements != null )
				if( displayedelements.contains(item) )
					m.setText( item.getName() + "  " + '\u2713' );
			elementmenu.add(m);
			elementbuttons.add(m);
			m.addActionListener(this);
		}
	}
	
	public void addPoint( ModelElement e, Double d ) 
	{
		
		if( displayedelements.contains(e) )
		{
			ArrayList<Double> list = null;
			
			// The first point for an element starts a new list. For example, addPoint(s, 1.0)
			// followed by addPoint(s, 2.0) leaves points mapping s to [1.0, 2.0].
			if( points.get(e) == null )
				list = new ArrayList<Double>();
			else
				list = points.get(e);
			
			list.add(d);
			points.put( e, list );
		}
		
	}
	
	public void paintGraphic()
	{
		graphic.draw(points);
	}

	
	public void setDT( double dt )
	{
		graphic.setDT(dt);
	}
	
	public void setRunTime( double runtime )
	{
		graphic.setRunTime(runtime);
	}

	/**
	 * Only the recorded values are dropped; checked elements stay displayed and start new series
	 * on the next addPoint.
	 */
	public void emptyMap() 
	{
		points = new HashMap<ModelElement, ArrayList<Double> >();
	}
}
