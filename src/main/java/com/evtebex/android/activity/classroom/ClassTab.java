/*
 * Groups one titled section with its list of courses. The grid adapter shows the title and up to
 * the first five of these courses in a single row.
 */
package com.evtebex.android.activity.classroom;

import java.util.List;

public class ClassTab {

   /**
    * May be null when never set; the grid adapter then leaves the course slots of that row
    * untouched.
    */
   List<ClassCourse> courses;

    String title;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setCourses(List<ClassCourse> courses) {
        this.courses = courses;
    }
    public List<ClassCourse> getCourses() {
        return courses;
    }
}
