package welterio;

/**
 * Unlike StringTokenizer, empty tokens between adjacent delimiters are kept, and the string is
 * never trimmed.
 */
public class ValueParser
{
	private String	value;
	private char	delim;
	private int		position = 0;

	/**
	 * A simple parser for strings separated by a single delimiter character.
	 */
	public ValueParser(String value, char delim)
	{
		this.value = value;
		this.delim = delim;
	}

	/**
	 * Count the number of tokens in the string.
	 */
	public int countTokens()
	{
		// One more token than delimiters, so an empty string counts as 1 token and "a,,b" counts
		// as 3.
		int	index = -1;
		int	count = 1;

		while ((index = value.indexOf(delim, index+1)) != -1) count++;
		return count;
	}

	/**
	 * Return the next token in this string, or the empty string if no more tokens exist.
	 */
	public String nextToken()
	{
		String	token;

		if (position == -1) return "";
		int	delimIndex = value.indexOf(delim, position);
		if (delimIndex == -1)
		{
			token = value.substring(position);
			// -1 marks that the last token has been returned. Afterwards hasMoreTokens is false
			// and nextToken gives "".
			position = -1;
		}
		else
		{
			token = value.substring(position, delimIndex);
			position = delimIndex + 1;
		}

		return token;
	}

	/**
	 * Return true if there are more tokens, false otherwise.
	 */
	public boolean hasMoreTokens()
	{
		if (position != -1) return true;
		else return false;
	}

}
