/*
 * Holds process-wide course-access state in one lazily created instance: a platform flag, a
 * department flag and a map of purchased resources. transUserRight combines these into a single
 * right category for a resource. Callers set the two flags and fill or replace the map first, then
 * query. clear empties only the map.
 */
package com.zalmevik.hiclass.util;

import java.util.HashMap;
import java.util.Map;

public class RightsUtil {

  // 平台权限
  public static class VenderRight {
    // 没有开通课程学习权限
    public static int VENDER_RIGHT_OFF = 0;
    // 开通课程学习权限
    public static int VENDER_RIGHT_ON = 1;
  }

  public static class DeptRight {
    // 部门没有开通课程学习权限
    public static int DEPT_RIGHT_OFF = 0;
    // 部门开通课程学习权限
    public static int DEPT_RIGHT_ON = 1;
  }

  public static class RightType {
    /**
     * Returned when the platform flag is off. It is a separate category from RIGHT_NO_RIGHT (4),
     * so callers can tell "platform closed" apart from "open but not entitled".
     */
    public static int RIGHT_VENDER_OFF = 0;
    // 公益资源
    public static int RIGHT_RESOURCE_FREE = 1;
    // 已购资源
    public static int RIGHT_RESOURCE_PURCHASED = 2;
    // 部门开通
    public static int RIGHT_DEPT_OPEN = 3;
    // 未开通权限
    public static int RIGHT_NO_RIGHT = 4;
  }

  // 允许查看类型
  public static class AllowViewType {
    public static int ALLOW_VIEW = 0;
    public static int NOT_ALLOW_VIEW = 1;
  }

  /**
   * Keys are the resource type and id joined by an underscore, e.g. "2_1001". Only the presence of
   * a key is checked, so the stored values never affect the result.
   */
  private Map<String,Object> userRight; // 人员权限, key 为 'type_resId'
  private int deptRight; // 部门权限
  private int venderRight;

  private RightsUtil() {
  }

  /**
   * The JVM initialises this holder class on the first getInstance call, which gives one lazily
   * created, thread-safe instance without explicit locking.
   */
  private static class SingletonHolder {
    static final RightsUtil INSTANCE = new RightsUtil();
  }

  public static RightsUtil getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public int getVenderRight() {
    return venderRight;
  }

  public void setVenderRight(int venderRight) {
    this.venderRight = venderRight;
  }

  public int getDeptRight() {
    return deptRight;
  }

  public void setDeptRight(int deptRight) {
    this.deptRight = deptRight;
  }

  public Map<String, Object> getUserRight() {
    // Creates the map on first access so lookups never meet null. After setUserRight(null), the
    // next call here installs a fresh empty map.
    if(userRight == null) {
      userRight = new HashMap<>();
    }
    return userRight;
  }

  public void setUserRight(Map<String, Object> userRight) {
    this.userRight = userRight;
  }

  /**
  * type: 资源类型
  * resId: 资源id
  * isFee : 0=公益资源  其他=付费资源
  * **/
  public int transUserRight(int type, long resId, int isFee) {
    // Checks run in a fixed order and the first match wins. With the platform off, even a free
    // resource yields 0 rather than 1. Example: venderRight 1, isFee 5, key absent, deptRight 1
    // gives RIGHT_DEPT_OPEN (3).
    if(getVenderRight() == VenderRight.VENDER_RIGHT_OFF) {
      return RightType.RIGHT_VENDER_OFF;
    }
    if(isFee == 0) {
      // 公益资源
      return RightType.RIGHT_RESOURCE_FREE;
    }
    // Any non-zero isFee reaches this point. A purchased key outranks the department flag, so type
    // 2 and resId 1001 with "2_1001" present return 2 even when the department is open.
    if(getUserRight().containsKey(String.valueOf(type + "_" + resId))) {
      return RightType.RIGHT_RESOURCE_PURCHASED;
    }
    if(getDeptRight() == DeptRight.DEPT_RIGHT_ON) {
      return RightType.RIGHT_DEPT_OPEN;
    }
    return RightType.RIGHT_NO_RIGHT;
  }

  // 清除人员权限
  public void clear(){
    // Only the map is emptied; the platform and department flags keep their values. A map passed
    // in through setUserRight is the same object, so the caller's map is emptied too.
    if(userRight != null) {
      userRight.clear();
    }
  }
}
