/*
 * Carries a ranking: Data holds the ranking list and, separately, myRanking. Both use the same
 * RankInfo shape: name, department, division, picture, points held as a double, and an int rank.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CompetitionRankListResult extends CommonResult {
    private CompetitionRankListResult.Data data;

    public CompetitionRankListResult.Data getData() {
        return data;
    }

    public static class Data {
        /**
         * myRanking is its own object, not a position in ranking, so locating it in the list means
         * matching fields such as rank or name.
         */
        private CompetitionRankListResult.RankInfo myRanking;
        private List<CompetitionRankListResult.RankInfo> ranking;

        public CompetitionRankListResult.RankInfo getMyRanking() {
            return myRanking;
        }

        public List<CompetitionRankListResult.RankInfo> getRanking() {
            return ranking;
        }
    }

    public static class RankInfo {
        private String deptName;
        private String divisionName;
        private String name;
        private String picUrl;
        private double points;
        private int rank;

        public String getDeptName() {
            return deptName;
        }

        public String getDivisionName() {
            return divisionName;
        }

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public double getPoints() {
            return points;
        }

        public int getRank() {
            return rank;
        }
    }
}
