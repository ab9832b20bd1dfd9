/*
 * Sorts contacts in ascending order of their index tags, using the tag's own compareTo.
 */
package com.pro.backups.bean;

import java.util.Comparator;

/*
 *联系人比较器实体类
 */
public class ComparatorContact implements Comparator<ContactBean> {


    @Override
    public int compare(ContactBean lhs, ContactBean rhs) {
        return lhs.getIndexTag().compareTo(rhs.getIndexTag());
    }
}
