/*
 * An EnclosedContent whose begin and end keywords are "<<" and ">>".
 */
package pelbeVex.App;

public class Dictionary extends EnclosedContent{
	
	public Dictionary(){
		super();
		setBeginKeyword("<<", false, true);
		setEndKeyword(">>", false, true);
	}

}
