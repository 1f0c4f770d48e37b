package pelbeVex.App;

import java.util.ArrayList;

/**
 * Represents an html list
 *
 */
public abstract class thisList extends Base 
{	
	protected ArrayList<String> mList;

	/**
	 * Create new html list object
	 */
	public thisList(){
		mList = new ArrayList<String>();
	}
	
	/**
	 * render to html
	 */
	protected String renderList()
	{
		StringBuilder sb = new StringBuilder();
		
		// Items are joined in insertion order with no separator, and an empty list gives an empty
		// string.
		for(int x=0; x<mList.size(); x++)
		{
			sb.append(mList.get(x).toString());
		}
		
		return sb.toString();		
	}
	
	/**
	 * empty list
	 */
	@Override
	public void clear()
	{
		// Only the items are removed; the list object is kept for reuse.
		mList.clear();
	}
}
