import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

public abstract class ModelElement extends GraphicElement 
{
private ArrayList<ModelElement> connections;
private double initialvalue = 0;
private double value = 0;
private double newvalue = 0;
private String name;


 /** create a new model element */
 public ModelElement(String n, int x, int y) 
 {
		super(x,y);
			name = n;
		connections = new ArrayList<ModelElement>();
 }
 
 public void setName(String n)
 {
	 	name = n;
 }
 
 public String getName()
 {
	 	return name;
 }

 /** a new connection to this element has been created */
 public void addConnection(ModelElement m) { connections.add(m); }
 
 /** a connection to this element has been deleted */
 public void deleteConnection(ModelElement m) { connections.remove(m);}
 
 /**
  * Returns the live list, so caller changes alter this element's connections.
  */
 public ArrayList<ModelElement> getConnections() { return connections; }


 /** the run method is what makes the model run, run should always be
  * called first
  *
  * the update method is what actually changes the value in the element,
  * update should always be called second
  */
  public abstract void run( double dt );
  /**
   * Returns the value before the commit. newvalue resets to 0, so an element whose run set nothing
   * becomes 0.
   */
  public double update()
  {
	double temp = value;
	value = newvalue;
	newvalue = 0;
	
	return temp;
  }
  
  /**
   * Resets to the last value given to setValue, for restarting a run.
   */
  public void refresh()
  {
	 value = initialvalue;
	 newvalue = 0;
  }

  public abstract boolean containsPoint(Point p);
  public abstract void draw(Graphics g);

  public double getValue() { return value; }
  /**
   * Sets both the current value and the value refresh returns to.
   */
  public void setValue( double v ) {initialvalue = v; value = v; }
  public void setNewValue( double v ) { newvalue = v; }
  
  public String toString(){ return name; }
  
}
