/*
 * Loads an SD card layout text file into card-level fields and a list of Partition rows. The
 * editor adds, removes and edits rows, and the file is then written back. toString emits the
 * header lines that parseLayout skips and reads, so saved output can be reloaded. partNumber is
 * both the count written out and the number of rows read back, so it has to track the list size.
 */
package fr.ac6.platform.sdlayout.editor.core;

import static fr.ac6.platform.sdlayout.editor.ISDCardConstants.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Scanner;

public class SDCardLayout
{
    private SDCardType type;
    private int size;
    private int fSector;
    /**
     * add and delete keep this equal to parts.size(), and on load it caps how many rows are read.
     */
    private int partNumber;
    private String cardName;
    private ArrayList<Partition> parts = new ArrayList<>();  
    
    private File layout; 

    public SDCardLayout(File layout)
    {
        this.layout = layout;
        // Parsing happens in the constructor and never throws; failures leave default values.
        parseLayout();
    }

    private void parseLayout()
    {
        String buffer;
        Scanner inp = null;


        // If the file cannot be opened, inp stays null, and the first nextLine below throws a
        // NullPointerException that the outer catch handles.
        try
        {
            inp = new Scanner(layout);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        try
        {
            // Line one is the column header, and line two holds the card values.
            inp.nextLine();
            buffer = inp.nextLine(); 

            // decoupage de la chaine
            final String[] splittedLine = buffer.split("\\t", -1);

            // adjust the final string if there where more then one TAB character between each token
            int index = 0;
            // Unlike Partition, empty tokens are always squeezed out. For example
            // "DOS\t\t128\t2048\t2\tcard" becomes DOS, 128, 2048, 2, card in slots 0 to 4.
            for(int i = 0; i < splittedLine.length; i++ )
            {
                if( splittedLine[i].length() != 0 )
                {
                    splittedLine[index] = splittedLine[i];
                    index++;
                } 
            }

            // Lowercasing lets the uppercase enum names written by toString read back.
            switch(splittedLine[0].toLowerCase())
            {
                case TABLE_TYPE_DOS:
                    type = SDCardType.DOS;
                    break;
                case TABLE_TYPE_GPT:
                    type = SDCardType.GPT;
                    break;
                default:
                    type = SDCardType.UNKNOWN;
                    break;
            }

            // A non-numeric value throws NumberFormatException, which leads to the outer catch.
            size = Integer.parseInt(splittedLine[1]);
            fSector = Integer.parseInt(splittedLine[2]);
            partNumber = Integer.parseInt(splittedLine[3]);
            cardName = splittedLine [4];

            // Skips the asterisk separator and the partition column header.
            inp.nextLine();
            inp.nextLine();

            // Stops adding when the file ends early, so parts can be shorter than partNumber.
            for(int i = 0; i < partNumber; i++)
            {
                try
                {
                    if(inp.hasNextLine())
                    {
                        buffer = inp.nextLine();
                        parts.add(new Partition(buffer));
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        catch(Exception e)
        {
            // Resets every card-level field to the defaults.
            e.printStackTrace();
            size = 0;
            fSector = 0;
            partNumber = 0;
            cardName = "UNKNOW";
            type = SDCardType.UNKNOWN;
        }
        if(inp != null)
        {
            inp.close();
        }
    }

    public Partition addNewPartition()
    {
        final Partition p = Partition.createEmptyPart();
        parts.add(p);
        partNumber++;
        return p;
    }

    public void deletePartition(int i)
    {
        // An out-of-range index throws before the count is lowered.
        parts.remove(i);
        partNumber--;
    }
    
    public void deletePartition(Partition p)
    {
        parts.remove(p);
        partNumber--;
    }
    
    @Override
    public String toString()
    {
        // The header, values, separator and partition header lines are the four lines parseLayout
        // consumes before the rows.
        String returnString =  new StringBuilder("Type\tSize(Mb)\tFirst Sector\tPart number\tCard Name\n")
                .append(type)
                .append("\t")
                .append(size)
                .append("\t")
                .append(fSector)
                .append("\t")
                .append(partNumber)
                .append("\t")
                .append(cardName)
                .append("\n")
                .append("************************************************************************************************************************\n")
                .append("PartName\tStart(sector)\tSize(sector)\tType\tContent\tFormat\tBootable\n")
                .toString();
        for(Partition p : parts)
        {
            returnString = new StringBuilder(returnString)
                    .append(p).toString();
        }

        return returnString;
    }

    public void saveLayout()
    {
        PrintStream outFile = null;

        try
        {
            // Creates or truncates the file, and if opening fails, nothing is written. println
            // adds a trailing blank line, which the loader never reads.
            outFile = new PrintStream(layout);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }

        if(outFile != null)
        {
            outFile.println(this.toString());
            outFile.close();
        }
    }

    public SDCardType getType()
    {
        return type;
    }

    public int getSize()
    {
        return size;
    }

    public int getPartNumber()
    {
        return partNumber;
    }

    public int getFirstSector()
    {
        return fSector;
    }

    public String getCardName()
    {
        return cardName;
    }
    
    public Partition getPart(int i)
    {
        return parts.get(i);
    }

    public Partition getBootPart()
    {
        // Returns the first bootable row in list order, or null.
        for(Partition p : parts)
        {
            // "greedy" : go from the first one to the last if more than one partition are bootable
            if(p.isBootable())
            {
                return p;
            }
        }
        return null;
    }
    
    public PartFormat getBootPartFormat()
    {
        // A null result means no row is bootable.
        for(Partition p : parts)
        {
            // "greedy" : go from the first one to the last if more than one partition are bootable
            if(p.isBootable())
            {
                return p.getFormat();
            }
        }
        return null;
    }
    ///////// SETTERS ///////////////
    public void setType(SDCardType type)
    {
        this.type = type;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public void setFirstSector(int fsector)
    {
        this.fSector = fsector;
    }

    public void setCardName(String cardName)
    {
        this.cardName = cardName;
    }

    public void setPartNumber(int partNumber)
    {
        // Changes only the count and not the list, which alters how many rows a saved file
        // reloads.
        this.partNumber = partNumber;
    }

    public void setLayout(File layout)
    {
        this.layout = layout;
    }
}
