/*
 * Describes a home screen made of columns. Data holds a list of HomeTypesColumnModel, each giving
 * a column's name, type, template, board counter settings and either resource entries or a to-do
 * list of TaskCenterResult.Task. Each resource entry links a picture and a URL to optional
 * CourseInfo or SpecialAreaInfo sub-objects. Only a column's type, name and to-do list have
 * setters; everything else keeps the value it was given.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class HomeTypesDataModel extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * studiedNum is a String here, while SpecialAreaInfo keeps a field of the same name as an int,
     * so the two must be parsed before they can be compared.
     */
    public static class CourseInfo {
        private int fileType;
        private double price;
        private double score;
        private String studiedNum;

        public int getFileType() {
            return fileType;
        }

        public double getPrice() {
            return price;
        }

        public double getScore() {
            return score;
        }

        public String getStudiedNum() {
            return studiedNum;
        }
    }

    public static class HomeTypesColumnModel {
        private BoardParam boardParam;
        private int columnType;
        private int courseKldOrderBy;
        private String dirId;
        private String name;
        private List<HomeTypesDataModel.HomeTypesCotentModel> resourceList;
        private int source;
        private String sourceDir;
        private int templateType;
        private List<TaskCenterResult.Task> toDoList;

        public BoardParam getBoardParam() {
            return boardParam;
        }

        public int getColumnType() {
            return columnType;
        }

        public int getCourseKldOrderBy() {
            return courseKldOrderBy;
        }

        public String getDirId() {
            return dirId;
        }

        public String getName() {
            return name;
        }

        public List<HomeTypesDataModel.HomeTypesCotentModel> getResourceList() {
            return resourceList;
        }

        public int getSource() {
            return source;
        }

        public String getSourceDir() {
            return sourceDir;
        }

        public int getTemplateType() {
            return templateType;
        }

        public List<TaskCenterResult.Task> getToDoList() {
            return toDoList;
        }

        /**
         * These three setters let code fill a column's type, name and to-do list after creating
         * it; every other column field has only a getter.
         */
        public void setColumnType(int columnType) {
            this.columnType = columnType;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Stores the caller's list itself rather than a copy, so later changes to that list show
         * through this column.
         */
        public void setToDoList(List<TaskCenterResult.Task> toDoList) {
            this.toDoList = toDoList;
        }
    }

    /**
     * One tile in a column's resource list; resourceId is a long, while pageType, resourceType and
     * rightType are ints that read 0 when unset.
     */
    public static class HomeTypesCotentModel {
        private HomeTypesDataModel.CourseInfo courseInfo;
        private String dirTypeFilter;
        private String linkUrl;
        private String name;
        private int pageType;
        private String picPath;
        private long resourceId;
        private int resourceType;
        private int rightType;
        /**
         * Null unless assigned from outside the class, so check it before reading studiedNum.
         */
        private HomeTypesDataModel.SpecialAreaInfo specialAreaInfo;

        public HomeTypesDataModel.CourseInfo getCourseInfo() {
            return courseInfo;
        }

        public String getDirTypeFilter() {
            return dirTypeFilter;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getName() {
            return name;
        }

        public int getPageType() {
            return pageType;
        }

        public String getPicPath() {
            return picPath;
        }

        public long getResourceId() {
            return resourceId;
        }

        public int getResourceType() {
            return resourceType;
        }

        public int getRightType() {
            return rightType;
        }

        public HomeTypesDataModel.SpecialAreaInfo getSpecialAreaInfo() {
            return specialAreaInfo;
        }
    }

    public static class SpecialAreaInfo {
        private int studiedNum;

        public int getStudiedNum() {
            return studiedNum;
        }
    }

    /**
     * Root of the payload; getColumnList returns null, not an empty list, when columns were never
     * set.
     */
    public static class Data {
        private List<HomeTypesDataModel.HomeTypesColumnModel> columnList;

        public List<HomeTypesDataModel.HomeTypesColumnModel> getColumnList() {
            return columnList;
        }
    }

    /**
     * Counter settings for a column's board; both values are ints that read 0 when absent.
     */
    public static class BoardParam {
        private int countTime;
        private int countType;

        public int getCountTime() {
            return countTime;
        }

        public int getCountType() {
            return countType;
        }
    }
}
