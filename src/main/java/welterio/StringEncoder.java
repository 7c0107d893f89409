package welterio;

public class StringEncoder
{
  /** Method to protect delimiters and other special sequences
   ** @param original a String with possible special characters
   ** @return a string with protected characters
   **/
  public static String encode( String original )
  {
    StringBuffer ret = new StringBuffer( original );
    int offset;
    int j;
    offset = 0;

    for ( j=0; j<original.length(); j++ )
    {

// '@' becomes '@a'; the other special characters become '@' followed by a code letter
      switch ( original.charAt( j ) )
      {
        case '@':
        {
          offset++;
          ret.insert( j+offset, 'a' );
          break;
        }
        case ':':
        {
          ret.setCharAt( j+offset, 'c' );
          ret.insert( j+offset++, '@' );
          break;
        }
        case 27: // Escape
        {
          ret.setCharAt( j+offset, 'e' );
          ret.insert( j+offset++, '@' );
          break;
        }
        case '\0':
        {
          ret.setCharAt( j+offset, 'z' );
          ret.insert( j+offset++, '@' );
          break;
        }
      } // end switch
    } // end for

    return ret.toString();
  }
}
