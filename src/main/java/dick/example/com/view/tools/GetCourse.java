/*
 * Parses a JSON string into UserCourse objects with GsonJson, logs the unfiltered list, then keeps
 * only ids from 200 to 211 other than 210.
 */
package dick.example.com.view.tools;

import android.util.Log;

import dick.example.com.triplemodel.UserCourse;

import java.util.ArrayList;
import java.util.List;

//获取已报名课程信息的解析类
public class GetCourse {

	public List<UserCourse> getMoodleEnrolGetUsersCourse(String JsonMoodleEnrolGetUsersCourse){
		List<UserCourse> courses_list = null;
		List<UserCourse> course_list;
		try {
			GsonJson Json=new GsonJson();
			//将遍历下来的课程集合解析成列表
			courses_list = Json.parseListJson(JsonMoodleEnrolGetUsersCourse, UserCourse.class);
			//调用遍历方法筛选需要的课程
			course_list = getAllId(courses_list);
		} catch (Exception e){
			//失败时返回未筛选的列表
			e.printStackTrace();
			// courses_list is still null here if parsing threw, or it holds the full unfiltered
			// list if filtering threw, for example when the parsed list is null.
			course_list = courses_list;
		}
		return course_list;
	}

	public List<UserCourse> getAllId(List<UserCourse> courses){
		Log.i("tag", "-----"+courses.toString());
		//准备课程列表
		List<UserCourse> course_list=new ArrayList<UserCourse>();
		//遍历课程
		for(int i=0;i<courses.size();i++){
			//判断ID是否在区间里
			if(courses.get(i).getId()>=200&&courses.get(i).getId()<=211&&courses.get(i).getId()!=210){
				course_list.add(courses.get(i));
			}
		}
		return course_list;
	}
}
