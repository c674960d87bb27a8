/*
 * Singleton that creates engine implementations by reflection from a properties file. Each entry
 * maps an interface's simple name to the fully qualified name of its implementation class.
 */
package com.midaren.factory;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EngineFactory {

    private static EngineFactory instance = new EngineFactory();
    private static Properties prop = new Properties();

    static {
        setProperties("engine.properties");
    }

    private EngineFactory() {

    }

    /**
     * Loading into the shared Properties merges keys, so loading a second file adds its entries
     * and overrides any matching ones.
     */
    public static void setProperties(String propertyFileName) {
        InputStream in = EngineFactory.class.getClassLoader().getResourceAsStream(
                propertyFileName);
        try {
            prop.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static EngineFactory getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getImpl(Class<T> clazz) {
        String simpleName = clazz.getSimpleName();
        // Only the simple name is used as the key: ICarEngine looks up "ICarEngine", so two
        // interfaces with the same simple name share one entry.
        String engineImpl = prop.getProperty(simpleName);
        T result = null;
        if (!TextUtils.isEmpty(engineImpl)) {
            try {
                Class<?> klass = Class.forName(engineImpl);
                // The implementation needs an accessible no-arg constructor. A missing or empty
                // key returns null, while a bad class name or a failed construction is rethrown as
                // a RuntimeException.
                result = (T) klass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }

        }
        return result;

    }
}
