/*
 * Holds one partition row of an SD card layout, either parsed from one tab-separated line of seven
 * columns or created as an empty default entry. The editor changes it through setters, and
 * toString writes the columns back in the order parseLayout reads them.
 */
package fr.ac6.platform.sdlayout.editor.core;

import static fr.ac6.platform.sdlayout.editor.ISDCardConstants.*;

public class Partition
{
    private String         partName;
    private String         start;
    private String         size;
    private PartType       type;
    private String         fileName;
    private Boolean     bootable;
    private PartFormat format;

    
    /**
     * Any parse failure, such as fewer than seven columns or a null line, is printed and replaced
     * by defaults named "Parse Errory", so one bad row never aborts loading the whole card.
     */
    public Partition(String layout)
    {  
        try
        {
            parseLayout(layout);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            partName = "Parse Errory";
            start = AUTO_VALUE;
            size = AUTO_VALUE;
            type = PartType.BINARY;
            fileName = EMPTY_VALUE;
            format = PartFormat.UNKNOWN;
            bootable = false;
        }    
    }
    
    private Partition()
    {
        partName = EMPTY_VALUE;
        start = AUTO_VALUE;
        size = AUTO_VALUE;
        type = PartType.BINARY;
        fileName = EMPTY_VALUE;
        this.format = PartFormat.UNKNOWN;
        bootable = false;
    }
    
    /**
     * SDCardLayout.addNewPartition uses this for rows added in the editor.
     */
    public static Partition createEmptyPart()
    {
        return new Partition();
    }
    
    private void parseLayout(String layout)
    {
        // split the entry layout using escaped characters specific for a TAB there is NO VALIDATION
        final String[] splittedLine = layout.split("\\t");
        
        // with more tokens than the 7 columns, move the non-empty tokens to the front, skipping empty ones caused by repeated TABs
        int index = 0;
        // Compaction runs only above seven tokens, so a seven-column line keeps its empty fields
        // in place. For example "a\tauto\tauto\tbinary\t\t\tNo" splits to seven tokens, and index
        // 4 stays empty.
        for(int i = 0; splittedLine.length > 7 && i < splittedLine.length; i++ )
        {
            if( splittedLine[i].length() != 0 )
            {
                splittedLine[index] = splittedLine[i];
                index++;
            } 
        }

        // Columns are read by position from 0 to 6. Split drops trailing empty tokens, so a row
        // whose last columns are empty is short and throws here.
        partName = splittedLine[0];
        start = splittedLine[1];
        size = splittedLine[2];
        fileName = splittedLine[4];

        switch(splittedLine[3].toLowerCase())
        {
            case PARTITION_TYPE_BINARY:
                type = PartType.BINARY;
                break;
            case PARTITION_TYPE_FILESYSTEM:
                type = PartType.FILESYSTEM;
                break;
            case PARTITION_TYPE_SYSTEM:
                type = PartType.SYSTEM;
                break;
            case PARTITION_TYPE_SHADOW:
                type = PartType.SHADOW;
                break;
            // Unrecognised type text becomes SHADOW, unlike the BINARY error default.
            default:
                type = PartType.SHADOW;
                break;
        }

        // Look patterns for YES as possibles bootable partition
        bootable = splittedLine[6].toLowerCase().matches("yes|y|x");
        
        // The bootable test must match the whole lowercased text, so "Yes" written by toString
        // reads back true. Here ext and ext2 both give EXT2, and any other text, empty included,
        // gives UNKNOWN.
        switch(splittedLine[5].toLowerCase())
        {
            case PARTITION_FORMAT_BIN:
                format = PartFormat.BIN;
                break;
            case PARTITION_FORMAT_VFAT:
                format = PartFormat.VFAT;
                break;
            case PARTITION_FORMAT_EXT:
            case PARTITION_FORMAT_EXT2:
                format = PartFormat.EXT2;
                break;
                
            case PARTITION_FORMAT_EXT3:
                format = PartFormat.EXT3;
                break;
                
            case PARTITION_FORMAT_EXT4:
                format = PartFormat.EXT4;
                break;
            default:
                format = PartFormat.UNKNOWN;
                break;
        }
    }
    
    public String getPartName()
    {
        return partName;
    }
    
    public String getStart()
    {
        return start;
    }
    
    public String getSize()
    {
        return size;
    }
    
    public PartType getType()
    {
        return type;
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    public PartFormat getFormat()
    {
        return format;
    }
    
    public Boolean isBootable()
    {
        return bootable;
    }
    
    //////// SETTERS /////////////
    
    public void setPartName(String partName)
    {
        this.partName = partName;
    }

    public void setStart(String start)
    {
        this.start = start;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public void setType(PartType type)
    {
        this.type = type;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public void setFormat(PartFormat format)
    {
        this.format = format;
    }

    public void setBootable(Boolean bootable)
    {
        this.bootable = bootable;
    }

    @Override
    public String toString()
    {
        // Ends each row with a newline so SDCardLayout can append rows directly. String.valueOf
        // writes a null name as "null".
        return new StringBuilder(String.valueOf(partName))
        .append("\t")
        .append(start)  
        .append("\t")
        .append(size)   
        .append("\t")
        .append(type)
        .append("\t")
        .append(fileName)
        .append("\t")
        .append(format.toString().toLowerCase())
        .append("\t")
        .append(bootable?"Yes":"No")
        .append("\n").toString();
    }
}
