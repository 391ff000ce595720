/*
 * Holds a label and a reference to itself. contains accepts every point.
 */
package unnamed;

public class ClickArea
{
	private String label;
	protected ClickArea self;

	public ClickArea(String label)
	{
		this.label = null;
		self = null;
		self = this;
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean contains(int x, int y)
	{
		return true;
	}
}
