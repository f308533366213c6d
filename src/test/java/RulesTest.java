/*
 * Checks Flow's function evaluation and Stock's stepping with no window shown. Functions are given
 * as space-separated tokens, the way the flow editor saves them, one token per key, so "1 0" is
 * the number 10.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The rules that running a model rests on: flow functions and stock steps. */
public class RulesTest
{
	/**
	 * JUnit makes a new instance for each test, so connections added to this flow in one test
	 * don't reach another.
	 */
	private final Flow flow = new Flow("f", 0, 0);

	private double run(String tokens)
	{
		return flow.runFunction(new ArrayList<String>(Arrays.asList(tokens.split(" "))));
	}

	@Test
	public void operatorsGroupAsTheFunctionIsSplit()
	{
		assertEquals(7, run("1 + 2 * 3"), 0);
		assertEquals(14, run("2 * 3 + 2 ^ 3"), 0);
		assertEquals(3, run("7 % 4"), 0);
		// "-", "/" and "%" group left to right, and "%" after "*" or "/" too
		assertEquals(5, run("1 0 - 3 - 2"), 0);
		assertEquals(2, run("8 / 2 / 2"), 0);
		// Worked: 10 − 3 − 2 = 5; 19 % 7 % 3 = 5 % 3 = 2; 8 / 4 % 3 = 2 % 3 = 2; 3 * 4 % 5 = 12 %
		// 5 = 2; 10 − 2 * 2 = 6.
		assertEquals(2, run("1 9 % 7 % 3"), 0);
		assertEquals(2, run("8 / 4 % 3"), 0);
		assertEquals(2, run("3 * 4 % 5"), 0);
		assertEquals(6, run("1 0 - 2 * 2"), 0);
	}

	@Test(timeout = 10000)
	public void parenthesesNumbersAndSign()
	{
		assertEquals(18, run("2 * ( 1 + ( 2 ^ 3 ) )"), 0);
		assertEquals(12, run("( 1 + 2 ) * ( 1 + 3 )"), 0);
		assertEquals(13, run("1 2 . 5 + . 5"), 0);
		// "~" is the unary minus: ~ 2 * 3 = −6 and 4 − ~ 2 = 6.
		assertEquals(-6, run("~ 2 * 3"), 0);
		assertEquals(6, run("4 - ~ 2"), 0);
		// a "(" with no ")" is no number, as a stray ")" is not
		try
		{
			run("( 1 + 2");
			throw new AssertionError("( 1 + 2 ran");
		}
		catch (NumberFormatException e) {}
	}

	@Test
	public void connectionNamesAreReplacedByTheirValues()
	{
		Converter rate = new Converter("rate", 0, 0);
		rate.setValue(0.5);
		Converter k = new Converter("k", 0, 0);
		k.setValue(3);
		flow.addConnection(rate);
		flow.addConnection(k);
		// rate is replaced by its value 0.5, and 0.5 × 4 = 2.
		assertEquals(2, run("rate * 4"), 0);
		// one-character names are not looked up
		try
		{
			run("k");
			throw new AssertionError("k was replaced");
		}
		catch (NumberFormatException e) {}
	}

	private Flow flow(Flow.FlowDirection direction, double value)
	{
		// The name carries the value, e.g. f1.0, so the six flows get distinct names.
		Flow f = new Flow("f" + value, 0, 0);
		f.setFlowDirection(direction);
		f.setValue(value);
		return f;
	}

	@Test
	public void stockStepsByItsFlowsSidesAndDirectionsTimesDt()
	{
		Stock s = new Stock("s", 0, 0);
		s.setValue(10);
		Flow[] flows = {flow(Flow.FlowDirection.LEFT, 1), flow(Flow.FlowDirection.RIGHT, 2), flow(Flow.FlowDirection.BIFLOW, 4),
				flow(Flow.FlowDirection.LEFT, 8), flow(Flow.FlowDirection.RIGHT, 16), flow(Flow.FlowDirection.BIFLOW, 32)};
		for (int i = 0; i < flows.length; i++)
		{
			s.connectFlow(flows[i]);
			// The first three flows have s at their left end, the last three at their right end.
			if (i < 3)
				flows[i].connectLeft(s);
			else
				flows[i].connectRight(s);
		}
		// run alone leaves the value unchanged; update returns 10 and then takes the stepped
		// value, and refresh returns to the start value. At a flow's left end, LEFT adds while
		// RIGHT and BIFLOW subtract, and at its right end the signs flip: 1 − 2 − 4 − 8 + 16 + 32
		// = 35, and 35 × 0.5 = 17.5, giving 27.5.
		s.run(0.5);
		assertEquals(10, s.getValue(), 0);
		assertEquals(10, s.update(), 0);
		assertEquals(10 + 0.5 * (1 - 2 - 4 - 8 + 16 + 32), s.getValue(), 0);
		s.refresh();
		assertEquals(10, s.getValue(), 0);
	}
}
