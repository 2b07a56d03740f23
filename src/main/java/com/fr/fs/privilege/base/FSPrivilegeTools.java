/*
 * Stateless checks over privilege sets loaded elsewhere. One finds the entry privilege that
 * matches a type and id; the other tests whether a template has paged-preview or write rights.
 */
package com.fr.fs.privilege.base;

import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.general.ComparatorUtils;

import java.util.Set;

/**
 * 权限判断工具
 */
public class FSPrivilegeTools {
    private static final FSPrivilegeTools INSTANCE = new FSPrivilegeTools();

    public static FSPrivilegeTools getInstance() {
        return INSTANCE;
    }

    /**
     * @return 集合中与默认值类型、id相同的权限，没有时为默认值(查看权限为0)
     */
    public EntryTypeAndID getEntryPrivilege(Set privileges, EntryTypeAndID defaultEntry) {
        // Scans the set in order, and every element must be an EntryTypeAndID or the cast throws.
        // The first match wins, so when two entries share a type and id the set's iteration order
        // decides which is returned.
        for (Object o : privileges) {
            EntryTypeAndID et = (EntryTypeAndID) o;
            if (et.getType() == defaultEntry.getType() && et.getId() == defaultEntry.getId()) {
                return et;
            }
        }
        return defaultEntry;
    }

    /**
     * @return 模板权限集合中是否有该模板的分页预览或填报权限
     */
    public boolean hasPageOrWritePrivilege(String path, Set templatePrivileges) {
        for (Object o : templatePrivileges) {
            RoleTemplatePrivilege p = (RoleTemplatePrivilege) o;
            // For path "a.cpt", a privilege with page 0 and write 1 counts, while one with page 0
            // and write 0 does not.
            if (ComparatorUtils.equals(path, p.getPath()) && (p.getPage() > 0 || p.getWrite() > 0)) {
                return true;
            }
        }
        return false;
    }
}
