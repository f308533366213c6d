/*
 * Small dialog for editing a model element's name and value. On Ok the window is disposed. A new
 * name is applied only if it is not already in the supplied list of names. When it is applied, it
 * first replaces the old name in the function tokens of every flow connected to the element. The
 * value is parsed and stored separately from the name.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class OtherEditor extends JFrame
implements ActionListener
{
	private ModelElement element;
	private JTextField name;
	private JTextField value;
	
	private JButton ok;
	private JButton cancel;
	
	private ArrayList<String> names;
	private ArrayList<Flow> flows;
	
	public OtherEditor( ModelElement e, ArrayList<String> n, ArrayList<Flow> f) 
	{
		super( "Edit " + e.getName() );
		setBounds( 150, 150, 200, 100 );
		setResizable(false);
		
		element = e;
		names = n;
		name = new JTextField( element.getName() );
		// This shows the current value, which after a run can differ from the initial value that
		// setValue also sets.
		value = new JTextField( ""+element.getValue() );
		flows = f;
		
		Box box = new Box( BoxLayout.Y_AXIS );
		Box box2 = new Box( BoxLayout.X_AXIS );
		
		box2.add( new JLabel("Name: ") );
		box2.add( name );
		
		box.add(box2);
		
		box2 = new Box( BoxLayout.X_AXIS );
		
		box2.add( new JLabel("Value: ") );
		box2.add( value );
		
		box.add(box2);
		
		add( box, "Center" );
		
		
		ok = new JButton("Ok");
		ok.addActionListener(this);
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		Box b = new Box(BoxLayout.X_AXIS);
		
		b.add( new JLabel("      ") );
		b.add( ok );
		b.add( new JLabel("           ") );
		b.add( cancel );
		
		add( b, "South" );
		
		setVisible(true);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		if( o == ok )
		{
			dispose();
			// An unchanged name is already in the list, so nothing is renamed, but the value below
			// is still applied. This method does not add the new name to the list.
			if( !names.contains( name.getText() ) )
			{
				String n = name.getText();
				for( Flow f : flows )
				{
					if( f.getConnections().contains(element) )
					{
						// The tokens are matched against the element's old name, so they must be
						// replaced before setName at 362 changes it.
						ArrayList<String> function = f.getFunction();
						for( int i = 0; i < function.size(); i++ )
						{
							if(function.get(i).equals(element.getName()))
								function.set(i,n);
						}
					}
				}
				element.setName( n );
			}
			// On bad input the rename has already happened, the old value stays, and the closed
			// dialog is shown again.
			try
			{
				// setValue sets both the initial and the current value, so a later refresh returns
				// the element to this number.
				element.setValue( Double.parseDouble(value.getText()) );
			}
			catch (NumberFormatException nfe)
			{
				JOptionPane.showMessageDialog(null, "Invalid Value" );
				setVisible(true);
			}
		}
		else if( o == cancel )
		{
			dispose();
		}
	}
	
}
