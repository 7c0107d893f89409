/*
 * Gives out producers that fetch named images through the command handler. It also keeps a table
 * of ImageList objects addressed by 1-based ids, where id n is table slot n-1.
 */
package welterio;

import java.awt.image.ImageProducer;
import java.util.Vector;

public class ImageManager
{

    CommandHandler commandHandler;


	private Vector imageListArray = null;

    public ImageManager(CommandHandler ch)
    {
       commandHandler = ch;
    }
    
	// The returned producer loads the named image from the server


    public ImageProducer getImageProducer(String iconFileName)
    {
        // The name is lowercased, so names that differ only in case ask for the same image.
        String lowerName = iconFileName.toLowerCase();
		return new ServerImageSource(commandHandler, lowerName);
    }
    
    
    
	// Returns the id of a new imageList; freed slots are reused
    public int createImageList()
    {
        int id;
    	if(imageListArray==null)
        {
        	imageListArray= new Vector();
            imageListArray.add(new ImageList());
            id = 1;
        }
        else
    	{
        	id = 0;
        	// Finds the first slot freed by deleteImageList. Id 0 means none found, since valid
        	// ids start at 1. For example, slots [A, null, C] give id 2.
        	for(int j=0;j<imageListArray.size() && id==0;j++)
            {
        		if(imageListArray.get(j)==null)
                {
                    imageListArray.set(j, new ImageList());
               	    id = j+1;		
            	}
            }
        	if(id==0)
            {
        		imageListArray.add(new ImageList());
            	id = imageListArray.size();
            }
		}
		return id;
    }
    
	public void deleteImageList(int id)
    {
    	// Clearing the slot instead of removing it keeps every other list's id valid.
    	imageListArray.set(id-1, null);
    }
    
	public ImageList getImageList(int id)
    {
    	return((ImageList)imageListArray.get(id-1));
    }


}
