/*
 * Applet that shows a single launch button. Each press creates and starts a new ModelGUI, so
 * repeated presses open separate instances.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;

public class ModelApplet extends JApplet  
implements ActionListener
{
		ModelGUI mgui;
		JButton button;
		
		public void init() 
		{
				button = new JButton(" Launch Modeling ");
				button.addActionListener(this);
				getContentPane().add(button,"Center");
		}
		
		public void actionPerformed(ActionEvent e)
		{
			if( e.getSource() == button )
			{
				mgui= new ModelGUI();
				mgui.start();
			}
		}
}
