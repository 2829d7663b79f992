/*
 * Uploads the player's score and builds the ranking text sent back to native code through
 * GameActivity.sendRankingList. rankList finds or creates the player's RankList row, and
 * saveRankItem2Cloud saves it. doRankingProcess then chains three queries: the recent top 50, the
 * number of rows at or above the player's kill count, and the all-time top 50. A failure at any
 * step reports "error" instead. Partial text is carried between callbacks in
 * GameActivity._strRankResult.
 */
package com.alveren.ghostsword;

import android.content.Context;
import android.content.SharedPreferences;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.List;

public class RankUtil {
	
    private GameActivity mActivity;
    private static final int RANK_LIST_LIMIT = 50;
    
	public RankUtil(GameActivity activity) {
		mActivity = activity;
	}
	
	public void rankList(int nKilledMonsterCount, int nChapter, String strUserName) {
		SharedPreferences settings = mActivity.getSharedPreferences("default", Context.MODE_PRIVATE);
		// The id saved at first login, or "" if none was stored.
		final String strUserServerId = settings.getString("UserServerId", "");
		ParseQuery<ParseObject> query = ParseQuery.getQuery("RankList");
		query.whereEqualTo("UserId", strUserServerId);
		query.findInBackground(new FindCallback<ParseObject>() {
		    public void done(List<ParseObject> userRankList, ParseException e) {
		        if (e == null) {
		            // When several rows share the id, only the first one returned is updated.
		            if(userRankList.size() == 0) {
		            	ParseObject rank = new ParseObject("RankList");
		            	rank.put("UserId", strUserServerId);
		                saveRankItem2Cloud(rank, nKilledMonsterCount, nChapter, strUserName);
		            } else {
		            	ParseObject rank = userRankList.get(0);
		            	saveRankItem2Cloud(rank, nKilledMonsterCount, nChapter, strUserName);
		            }
		        } else {
		            mActivity.sendRankingList("error");
		        }
		    }
        });
	}
    
    
    private void saveRankItem2Cloud(ParseObject rank, final int nKilledMonsterCount, final int nChapter, 
    		final String strUserName) {  
        rank.put("UserName", strUserName);
        rank.put("KilledMonster", nKilledMonsterCount);
        rank.put("Chapter", nChapter);
        rank.saveInBackground(new SaveCallback() {
			public void done(ParseException saveError) {
				if (saveError == null) {
					doRankingProcess(nKilledMonsterCount);
				} else {
					mActivity.sendRankingList("error");
				}
			}
        });   	
    }
    
    
    /**
     * Formats one row as "name+kills+chapter-". For example, "Ann", 120 and 3 give "Ann+120+3-".
     */
    private String createRank(ParseObject item){
    	String strUserName = item.getString("UserName");
        String strResult = strUserName + "+";
        String strKilledMonster = item.getInt("KilledMonster") + "";
        strResult += strKilledMonster + "+";
        String strChapter = item.getInt("Chapter") + "";
        strResult += strChapter + "-";
    	return strResult;
    }
    
    /**
     * Appends each row after whatever the builder already holds, then drops the final character.
     * That character is the last row's "-", or the trailing "," when the list is empty.
     */
    private void createRankListResult(StringBuilder strRankResult, List<ParseObject> userRankList){
    	for (int index = 0; index < userRankList.size(); index++) {
    		strRankResult.append(createRank(userRankList.get(index)));
        }
    	mActivity._strRankResult = strRankResult.toString();
    	mActivity._strRankResult = mActivity._strRankResult.substring(0, mActivity._strRankResult.length() - 1);    		    	
    }
        
    private void doRankingProcess(final int nKilledMonsterCount) {      
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("RankList");
        // The window runs from 24 h before to 1 h after the login time, covering 25 hours of
        // updatedAt. 24*3600*1000 = 86,400,000 fits in an int.
        Date start24 = new Date(mActivity._loginTimestamp - 24 * 3600 * 1000);
        Date end24 = new Date(mActivity._loginTimestamp + 1 * 3600 * 1000); 
        query.orderByDescending("KilledMonster");
        query.whereLessThanOrEqualTo("updatedAt", end24);
        query.whereGreaterThanOrEqualTo("updatedAt", start24);
        query.setLimit(RANK_LIST_LIMIT);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> userRankList, ParseException e) {
                if (e == null) {
                    if(userRankList.size() > 0) {
                    	StringBuilder strRankResult = new StringBuilder();
                    	createRankListResult(strRankResult, userRankList);
                    } else {
                    	// With no recent rows the text starts empty, so the final string begins
                    	// with ",count,".
                    	mActivity._strRankResult = "";
                    }
                	ParseQuery<ParseObject> query = ParseQuery.getQuery("RankList");
                    // Counts rows at or above the player's kills, including the row just saved and
                    // any ties. For example, kills of 100 against others with 150 and 100 give 3.
                    query.whereGreaterThanOrEqualTo("KilledMonster", nKilledMonsterCount);
                    query.countInBackground(new CountCallback() {
        
        				@Override
        				public void done(int count, ParseException countError) {
        					if(countError==null) {
        					   // For example, "A+10+2" becomes "A+10+2,3,".
        					   mActivity._strRankResult += "," + count + ",";
                               ParseQuery<ParseObject> query = ParseQuery.getQuery("RankList");
                               query.orderByDescending("KilledMonster");
                               query.setLimit(RANK_LIST_LIMIT);
        					   query.findInBackground(new FindCallback<ParseObject>() {
        					      public void done(List<ParseObject> userRankList, ParseException e) {
								     if (e == null) {
										StringBuilder strRankResult = new StringBuilder();	
										// Starts from the text built so far, so the all-time list
										// follows it. For example, "A+10+2,3," plus row B+30+4
										// becomes "A+10+2,3,B+30+4".
										strRankResult.append(mActivity._strRankResult);
										createRankListResult(strRankResult, userRankList);												            
										mActivity.sendRankingList(mActivity._strRankResult);
								     } else {
										mActivity.sendRankingList("error");
								     }
							    }
							});
						  } else {
							  mActivity.sendRankingList("error");
						  }           				
					   }
				   });                   	                	
                } else {
                	mActivity.sendRankingList("error");
                }
            }						   					    
		});
    }
}
