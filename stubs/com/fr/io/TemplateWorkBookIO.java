package com.fr.io;

import com.fr.base.Env;
import com.fr.main.TemplateWorkBook;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the report engine's template reader: a template is a text file under reportlets/.
 */
public class TemplateWorkBookIO {
    /**
     * @return the template, or null when there is no such file
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String path) throws Exception {
        File file = new File(new File(env.getPath(), "reportlets"), path);
        if (!file.exists()) {
            return null;
        }
        return new TemplateWorkBook(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
