/*
 * Keeps only the courses whose id lies between 200 and 211 inclusive, except 210, and returns them
 * in input order in a new list.
 */
package dick.example.com.view.tools;

import dick.example.com.triplemodel.UserCourse;

import java.util.ArrayList;
import java.util.List;

//对已报名的列表进行筛选
public class CourseListParseUtil {
	//筛选ID在200到211之间且不为210的课程
	public List<UserCourse> getAllId(List<UserCourse> courses){
		List<UserCourse> courses_list=new ArrayList<UserCourse>();
		for(int i=0;i<courses.size();i++){
			// For example, ids 205 and 211 pass, while 210 and 212 are dropped.
			if(courses.get(i).getId()>=200&&courses.get(i).getId()<=211&&courses.get(i).getId()!=210){
				courses_list.add(courses.get(i));
			}
		}
		return courses_list;
	}
}
