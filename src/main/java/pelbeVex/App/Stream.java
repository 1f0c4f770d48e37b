/*
 * Configures EnclosedContent to delimit content between the "stream" and "endstream" keywords.
 */
package pelbeVex.App;

public class Stream  extends EnclosedContent {


  public Stream () {
	  
    super();
    setBeginKeyword("stream", false, true);
    setEndKeyword("endstream", false, true);
    
  }
}
