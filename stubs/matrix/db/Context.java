// Stand-in for the PLM server's connection: its data is a file of id.attribute=value lines, written back whole on commit.
package matrix.db;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import matrix.util.StringList;

public class Context
{
    private final String dataFile;
    private final Properties data = new Properties();
    private boolean transactionActive;

    public Context(String dataFile) throws IOException
    {
        this.dataFile = dataFile;
        try (Reader reader = new FileReader(dataFile))
        {
            data.load(reader);
        }
    }

    public boolean isTransactionActive()
    {
        return transactionActive;
    }

    /**
     * The update flag is ignored in this stub, whereas the PLM server's Context uses it to start
     * an update rather than a read-only transaction.
     */
    public void start(boolean update)
    {
        transactionActive = true;
    }

    /**
     * Ignored in this stub, whereas the PLM server's Context records the application name.
     */
    public void setApplication(String application)
    {
    }

    public String getValue(String id, String attribute)
    {
        return data.getProperty(id + "." + attribute);
    }

    public StringList getIds(String attribute)
    {
        StringList ids = new StringList();
        for (String key : data.stringPropertyNames())
        {
            if (key.endsWith("." + attribute))
            {
                ids.add(key.substring(0, key.length() - attribute.length() - 1));
            }
        }
        return ids;
    }

    public void abort()
    {
        transactionActive = false;
    }

    public void commit(Map<String, String> changes) throws IOException
    {
        transactionActive = false;
        data.putAll(changes);
        try (Writer writer = new FileWriter(dataFile))
        {
            data.store(writer, null);
        }
    }
}
