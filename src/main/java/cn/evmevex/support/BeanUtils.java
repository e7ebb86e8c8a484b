/*
 * Copies an object graph by serializing it into an in-memory byte array and reading it back, which
 * yields new instances of every serialized object.
 */
package cn.evmevex.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BeanUtils {
    /**
     * Throwing here stops instances from being created; the class offers only static methods.
     */
    public BeanUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 深度克隆.
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepClone(T sourceObj) {
        T destObj = null;
        ByteArrayOutputStream bao = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        try {
            bao = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bao);
            oos.writeObject(sourceObj);
            bis = new ByteArrayInputStream(bao.toByteArray());
            ois = new ObjectInputStream(bis);
            destObj = (T) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // If any object in the graph is not Serializable, an IOException is raised, so the
            // caller gets null instead of a copy.
            destObj = null;
        }
        return destObj;
    }
}
