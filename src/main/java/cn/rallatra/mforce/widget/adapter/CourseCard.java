package cn.rallatra.mforce.widget.adapter;

/**
 * Course user row of a card ("courseUserShow"), shown like CourseCardWidget.
 */
public class CourseCard extends CourseCardWidget {
}
