/*
 * Lets the user rebuild a flow's formula as a list of tokens, each token a button label or a
 * connection name, and then write it back to the flow with a new name and direction. The
 * constructor fills a private token list from the flow, preselects the flow's current direction,
 * lists its connections and shows the window. actionPerformed then edits that list and redraws the
 * read-only text area after every click. Nothing reaches the flow until Ok, which hands over the
 * token list, the name if it is free, and the chosen direction; Cancel drops the edits by closing
 * the window.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class FlowEditor extends JFrame implements ActionListener
{
	private Flow flow;
	private JTextArea functionbox;
	/**
	 * The formula being edited, one entry per click; Backspace removes whole entries and Clear
	 * swaps in a new list.
	 */
	private ArrayList<String> function;
	private JComboBox<String> connections;
	private JButton insert, ok, cancel, backspace, clear;
	private JRadioButton leftflow, rightflow, biflow;
	private ButtonGroup group;
	private JTextField name;
	/**
	 * Names already in use; a typed name found here is not applied on Ok.
	 */
	private ArrayList<String> names;
	
	public FlowEditor (Flow newFlow, ArrayList<String> existingNames)
	{
		super("Edit " + newFlow.toString());	
		setBounds (150, 150, 500, 400);
		setResizable(false);
		
		flow = newFlow;
		function = new ArrayList<String>();
		// The tokens go into a separate list, so Backspace and Clear change nothing in the flow
		// before Ok.
		for (String s : flow.getFunction())
		{
			function.add(s);
		}
		
		names = existingNames;
		name = new JTextField(flow.getName());
		
		leftflow = new JRadioButton("Left Flow");
		rightflow = new JRadioButton("Right Flow");
		biflow = new JRadioButton("Biflow");
		group = new ButtonGroup ();
		group.add(leftflow);
		group.add(rightflow);
		group.add(biflow);
		
		// If the flow's direction matches none of the three, no button starts selected, and Ok
		// then leaves the direction unchanged.
		if (flow.getFlowDirection() == Flow.FlowDirection.LEFT)
		{
			group.setSelected(leftflow.getModel(), true);
		}
		else if (flow.getFlowDirection() == Flow.FlowDirection.RIGHT)
		{
			group.setSelected(rightflow.getModel(), true);
		}
		else if (flow.getFlowDirection() == Flow.FlowDirection.BIFLOW)
		{
			group.setSelected(biflow.getModel(), true);
		}
		
		Box bar = new Box(BoxLayout.X_AXIS);
		bar.add(leftflow);
		bar.add(rightflow);
		bar.add(biflow);
		bar.add(new JLabel("         Name: "));
		bar.add(name);
		add(bar, BorderLayout.NORTH);
		
		// Tokens are joined with no separator, so the tokens Stock, * and 2 show as Stock*2.
		String f = "";
		for (String s : flow.getFunction())
		{
			f += s;
		}
		functionbox = new JTextArea(f);
		functionbox.setEditable(false);
		functionbox.setLineWrap(true);
		
		// With no connections the combo box is empty, so its selected item is null and Insert adds
		// nothing.
		String[] connects = new String[flow.getConnections().size()];
		for (int i = 0; i < connects.length; i++)
		{
			connects[i] = flow.getConnections().get(i).getName();
		}
		connections = new JComboBox<String>(connects);
		
		insert = new JButton("Insert");
		insert.addActionListener(this);
		
		clear = new JButton("Clear");
		clear.addActionListener(this);
		
		backspace = new JButton("<- Backspace");
		backspace.addActionListener(this);		
		
		// These buttons are kept only as locals because the generic branch of actionPerformed
		// appends their label text as the token.
		JButton b0, b1, b2, b3, b4, b5, b6, b7, b8, b9,
				bopenparen, bcloseparen, badd, bmultiply, bsubtract,
				bdivide, bpower, bmod, bsign, bdecimal;
		
		b0 = new JButton("0");
		b1 = new JButton("1");
		b2 = new JButton("2");
		b3 = new JButton("3");
		b4 = new JButton("4");
		b5 = new JButton("5");
		b6 = new JButton("6");
		b7 = new JButton("7");
		b8 = new JButton("8");
		b9 = new JButton("9");
		bopenparen = new JButton("(");
		bcloseparen = new JButton(")");
		badd = new JButton("+");
		bmultiply = new JButton("*");
		bsubtract = new JButton("-");
		bdivide = new JButton("/");
		bpower = new JButton("^");
		bmod = new JButton("%");
		bsign = new JButton("~");
		bdecimal = new JButton(".");
		
		b0.addActionListener(this);
		b1.addActionListener(this);
		b2.addActionListener(this);
		b3.addActionListener(this);
		b4.addActionListener(this);
		b5.addActionListener(this);
		b6.addActionListener(this);
		b7.addActionListener(this);
		b8.addActionListener(this);
		b9.addActionListener(this);
		bopenparen.addActionListener(this);
		bcloseparen.addActionListener(this);
		badd.addActionListener(this);
		bmultiply.addActionListener(this);
		bsubtract.addActionListener(this);
		bdivide.addActionListener(this);
		bpower.addActionListener(this);
		bmod.addActionListener(this);
		bsign.addActionListener(this);
		bdecimal.addActionListener(this);
		
		Box box1, box2, box3, box4, box5, box6, box7;
		
		box1 = new Box(BoxLayout.X_AXIS);
		box1.add(connections);
		box1.add(new JLabel("                                                         "));
		box1.add(insert);
		
		box2 = new Box(BoxLayout.X_AXIS);
		box2.add(clear);
		box2.add(new JLabel("            "));
		box2.add(backspace);
		
		box3 = new Box(BoxLayout.X_AXIS);
		box3.add(badd);
		box3.add(new JLabel("      "));
		box3.add(bsubtract);
		box3.add(new JLabel("      "));
		box3.add(bmultiply);
		box3.add(new JLabel("      "));
		box3.add(bdivide);
		
		box4 = new Box(BoxLayout.X_AXIS);
		box4.add(b1);
		box4.add(new JLabel("     "));
		box4.add(b2);
		box4.add(new JLabel("     "));
		box4.add(b3);
		box4.add(new JLabel("     "));
		box4.add(bpower);
		
		box5 = new Box(BoxLayout.X_AXIS);
		box5.add(b4);
		box5.add(new JLabel("     "));
		box5.add(b5);
		box5.add(new JLabel("     "));
		box5.add(b6);
		box5.add(new JLabel("     "));
		box5.add(bmod);
		
		box6 = new Box(BoxLayout.X_AXIS);
		box6.add(b7);
		box6.add(new JLabel("     "));
		box6.add(b8);
		box6.add(new JLabel("     "));
		box6.add(b9);
		box6.add(new JLabel("     "));
		box6.add(bsign);
		
		box7 = new Box(BoxLayout.X_AXIS);
		box7.add(b0);
		box7.add(new JLabel("      "));
		box7.add(bdecimal);
		box7.add(new JLabel("      "));
		box7.add(bopenparen);
		box7.add(new JLabel("      "));
		box7.add(bcloseparen);
		
		Box box = new Box(BoxLayout.Y_AXIS);
		box.add(box1);
		box.add(new JLabel(" "));
		box.add(box2);
		box.add(box3);
		box.add(box4);
		box.add(box5);
		box.add(box6);
		box.add(box7);
		box.add(new JLabel(" "));
		box.add(functionbox);
		add (box, BorderLayout.CENTER);
			
		ok = new JButton("Ok");
		ok.addActionListener(this);
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		bar = new Box (BoxLayout.X_AXIS);
		bar.add(new JLabel("                                                        "));
		bar.add(ok);
		bar.add(new JLabel("           "));
		bar.add(cancel);		
		add (bar, BorderLayout.SOUTH);
		
		// Called last, so the window is shown only once every component is added.
		setVisible (true);
	}
	
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		// Sources are compared by identity. The specific buttons must be tested before the general
		// JButton branch, because they are JButtons too and would otherwise have their labels
		// appended as tokens.
		if (source == ok)
		{
			// The flow receives the editor's own token list, not a copy made here.
			flow.setFunction(function);
			// A name already in the list is ignored without any message, and the flow keeps its
			// old name.
			if (!names.contains(name.getText()))
			{
				flow.setName(name.getText());
			}
			
			if (group.getSelection() == leftflow.getModel())
			{
				flow.setFlowDirection(Flow.FlowDirection.LEFT);
			}
			else if (group.getSelection() == rightflow.getModel())
			{
				flow.setFlowDirection(Flow.FlowDirection.RIGHT);
			}
			else if (group.getSelection() == biflow.getModel())
			{
				flow.setFlowDirection(Flow.FlowDirection.BIFLOW);
			}
			dispose();
		}
		else if (source == cancel)
		{
			dispose();
		}
		else if (source == backspace)
		{
			// Removes the last token whole, so after a connection name is inserted one Backspace
			// deletes the entire name, not one letter.
			if (function.size() > 0)
			{
				function.remove(function.size() - 1);
			}
		}
		else if (source == insert)
		{
			// The selected connection name goes in as a single token, if there is one.
			if (connections.getSelectedItem() != null)
			{
				function.add((String)connections.getSelectedItem());
			}
		}
		else if (source == clear)
		{
			function = new ArrayList<String>();
		}
		else if (source instanceof JButton)
		{
			function.add(((JButton)source).getText());
		}
		
		// Runs after every event, Ok and Cancel included, so the text area always mirrors the
		// token list.
		String newfunction = "";
		for (String s : function)	
		{
			newfunction += s;
		}
		functionbox.setText(newfunction);
	}
}
