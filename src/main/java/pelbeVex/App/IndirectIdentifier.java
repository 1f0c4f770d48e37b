package pelbeVex.App;

/**
 * Holds an object number and generation pair.
 */
public class IndirectIdentifier extends Base {
	
	private int mNumber;
	private int mGeneration;

				
	/**
	 * Starts as number 0, generation 0.
	 */
	public IndirectIdentifier () {
		clear();
	}
	
	/** Sets the number part of an indirect object identifier */
	public void setNumber(int Number)	{
		mNumber = Number;
	}

	/** Returns the number part of an indirect object identifier */
	public int getNumber()	{
		return mNumber;
	}

	/** Sets the generation part of an indirect object identifier */
	public void setGeneration(int Generation)	{
		mGeneration = Generation;
	}

	/** Returns the generation part of an indirect object identifier */
	public int getGeneration()	{
		return mGeneration;
	}

	
	/** Reset the number and generation to 0 */
	public void clear()	{
		mNumber = 0;
		mGeneration = 0;
	}

	/** Returns "num gen" */
	public String toPDFString ()	{
		// Number 12 and generation 0 give "12 0".
		return Integer.toString(mNumber) + " " + Integer.toString(mGeneration);
	}
		
		
		


}
