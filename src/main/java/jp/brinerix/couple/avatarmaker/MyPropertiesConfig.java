package jp.brinerix.couple.avatarmaker;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Values kept in an XML properties file, one instance per file. Each value is stored serialized
 * (Base64 text, as a properties file holds text), so it reads back after the app restarts.
 */
public class MyPropertiesConfig
{
    private static final HashMap<String, MyPropertiesConfig> sInstances =
            new HashMap<String, MyPropertiesConfig>();

    private final File file;
    private final Properties properties = new Properties();

    private MyPropertiesConfig(String path) {
        file = new File(path);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.loadFromXML(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized MyPropertiesConfig getInstance(String path) {
        MyPropertiesConfig config = sInstances.get(path);
        if (config == null) {
            config = new MyPropertiesConfig(path);
            sInstances.put(path, config);
        }
        return config;
    }

    public synchronized void write(String key, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        properties.setProperty(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        try (OutputStream out = new FileOutputStream(file)) {
            properties.storeToXML(out, null);
        }
    }

    /** The value stored under key, or null when there is none or it can't be read. */
    public synchronized Object read(String key) {
        String text = properties.getProperty(key);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
