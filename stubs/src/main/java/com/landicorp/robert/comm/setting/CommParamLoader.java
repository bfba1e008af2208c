// Stand-in for the card-reader vendor's CommParamLoader: saves a parameter object as a small XML file,
// one element per XCP_get* value, under an element named after the loader's tag.
package com.landicorp.robert.comm.setting;

import com.landicorp.file.FileCfg;
import com.landicorp.sdcard.SDCard;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

public class CommParamLoader<T> {
    private final String tag;

    public CommParamLoader(String tag) {
        this.tag = tag;
    }

    /** A relative path is taken under the SD card. True when the file was written. */
    public boolean SaveToFileSystem(String path, T param) {
        File f = new File(path);
        if (!f.isAbsolute()) f = new File(new SDCard().getSDCardPath(), path);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><params><")
                .append(tag).append(" class=\"").append(param.getClass().getName()).append("\">");
        Method[] getters = param.getClass().getMethods();
        Arrays.sort(getters, Comparator.comparing(Method::getName));
        for (Method m : getters) {
            if (!m.getName().startsWith("XCP_get") || m.getParameterTypes().length > 0) continue;
            String name = m.getName().substring(7);
            try {
                xml.append('<').append(name).append(" type=\"").append(m.getReturnType().getName()).append("\">")
                        .append(m.invoke(param)).append("</").append(name).append('>');
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }
        xml.append("</").append(tag).append("></params>");
        return new FileCfg().writeFile(f.getPath(), xml.toString(), true);
    }
}
