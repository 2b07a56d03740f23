/*
 * Lists plate names by reading the distinct platename values of the plate privilege table, sorted
 * by name. They are returned as a raw iterator of strings.
 */
package com.fr.fs;

import com.fr.fs.control.dao.DAOHelper;

import java.util.Iterator;

/**
 * 平台上的版块
 */
public class PlateController {
    /**
     * @return 版块权限表中出现的版块名
     */
    public static Iterator plateNameIterator() throws Exception {
        return DAOHelper.query("SELECT DISTINCT platename FROM fr_plate_privilege ORDER BY platename",
                rs -> rs.getString(1)).iterator();
    }
}
