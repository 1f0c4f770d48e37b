package pelbeVex.App;

/**
 * Content written between a begin and an end keyword, such as "<<" and ">>" or "stream" and
 * "endstream". Each keyword can have a line break before and after it.
 */
public class EnclosedContent extends thisList {

	private String mBegin;
	private String mEnd;

	/**
	 * Starts with no keywords and no content.
	 */
	public EnclosedContent() {
		super();
		mBegin = "";
		mEnd = "";
	}

	/** Sets the keyword written before the content */
	public void setBeginKeyword(String Keyword, boolean NewLineBefore, boolean NewLineAfter) {
		mBegin = enclose(Keyword, NewLineBefore, NewLineAfter);
	}

	/** Sets the keyword written after the content */
	public void setEndKeyword(String Keyword, boolean NewLineBefore, boolean NewLineAfter) {
		mEnd = enclose(Keyword, NewLineBefore, NewLineAfter);
	}

	/** Appends content as is */
	public void addContent(String Content) {
		mList.add(Content);
	}

	private String enclose(String Keyword, boolean NewLineBefore, boolean NewLineAfter) {
		return (NewLineBefore ? "\n" : "") + Keyword + (NewLineAfter ? "\n" : "");
	}

	/** Returns the begin keyword, the content and the end keyword */
	public String toPDFString() {
		return mBegin + renderList() + mEnd;
	}
}
