// Stand-in for expandablerecyclerview's ParentObject (the served versions are built on the old
// support library): an item of the parent list that owns a list of child items.

package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentObject {

    List<Object> getChildObjectList();

    void setChildObjectList(List<Object> childObjectList);
}
