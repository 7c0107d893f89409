/*
 * Declares access to an object's properties and methods by name or numeric id, with string
 * arguments and string results.
 */
package welterio;

public interface Dispatch {

    String getDefaultPropertyName();
    String getDefaultProperty();
    void setDefaultProperty(String name);

    String getProperty(int propId);
    void   setProperty(int propId, String value);

    int    getPropertyId(String name);

    String getMethodInfo(String name);
    String getArgTypes(int methodId);
    int    invoke(int methodId, String args[]);

}
