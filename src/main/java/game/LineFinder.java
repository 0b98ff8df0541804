package game;

import java.util.Vector;

/**
 * LineFinder contains the logic for finding Gem Lines [and marking them], and
 * finding Gem Lines given two swapped Gems, that are part of Matched Lines when swapped,
 * but weren't lines prior to the swap.
 *
 */
public class LineFinder {
    private GemGameScreen screen;
    /**
     * Holds the Cells from the last findMatches call; only col and row are set, so value stays
     * -99.
     */
    public Vector matches=new Vector();

    public LineFinder(GemGameScreen g){
        screen=g;
    }

    /**
     * Find if a cell is part of a Match. If so, mark it.
     *
     * @param row
     * @param col
     * @param markIt   if true, mark it -- if false, don't.
     * @return boolean whether there was an actual found Match
     *
     * this function assumes a cell that does not belong to a gemLine will already be marked positive,
     * and if it does belong to a gemLine, it will already be marked negative
     */
    public boolean checkLine(byte row, byte col,boolean markIt){
        byte count=0;
        boolean retVal=false;
        byte startPos=0;

        // Scans left from col inclusive; startPos becomes the leftmost cell of the run, or stays 0
        // if the run reaches column 0.
        for (byte i=col; i>=0;i--){
        	// Math.abs lets cells already marked negative still join the run.
        	if (i<screen.colCount&&(Math.abs(screen.board[row][col])==Math.abs(screen.board[row][i]))&&screen.board[row][i]!=-99)
        		count++;
        	else{
        		startPos=(byte)(i+1);
        		break;
        	}
        }
        
        //now iterate forward from slot we were at last time
        for (byte i=(byte)(col+1); i>=0;i++){
            	if (i<screen.colCount&&(Math.abs(screen.board[row][col])==Math.abs(screen.board[row][i]))&&screen.board[row][i]!=-99)
        		count++;
        	else{
        		break;
        	}
        }
        // Example: row values 2,2,2 at columns 3..5 and col=4 give startPos=3 and count=3, so
        // columns 3,4,5 are marked.
        if (count>=3){
        	if(markIt){
        		for (byte i=0; i<count;i++){
        			// Only positives are negated, so a cell already in another line stays negative
        			// instead of flipping back.
        			if (screen.board[row][startPos+i] > 0)
        				screen.board[row][startPos+i]*=-1;
        		}
        	}
        	retVal=true;
        }
        // When not marking, a horizontal line is enough and the vertical scan is skipped.
        if (!markIt&&retVal){
            return retVal;
        }
        count=0;
        startPos=0;
        for (byte i=row; i>=0;i--){
        	if (i<screen.rowCount&&(Math.abs(screen.board[i][col])==Math.abs(screen.board[row][col]))&&screen.board[i][col]!=-99)
            		count++;
            	else{
            		startPos=(byte)(i+1);
            		break;
            	}
            }
        for (byte i=(byte)(row+1); i>=0;i++){
        	if (i<screen.rowCount&&(Math.abs(screen.board[i][col])==Math.abs(screen.board[row][col]))&&screen.board[i][col]!=-99)
            		count++;
            	else{
            		break;
            	}
            }
        if (count>=3){
        	if(markIt){
        		for (byte i=0; i<count;i++){
        			if (screen.board[startPos+i][col] > 0)
        				screen.board[startPos+i][col]*=-1;
        		}
        	}
        	retVal=true;
        }
        
        // No line either way, so any earlier negative mark on this cell is undone.
        if (!retVal&&markIt){
        	screen.board[row][col]=(byte)Math.abs(screen.board[row][col]);
        }
        return retVal;

    }

    /**
     * finds matches.
     * @param x1
     * @param y1
     * @param v1
     * @param x2
     * @param y2
     * @param v2
     * @return whether at least 3 matching cells were collected in matches
     */
    public boolean findMatches(byte x1, byte y1, byte v1, byte x2, byte y2, byte v2){
        // Swapping two equal values leaves the board as it was, so no new line can form.
        if (v1==v2) return false;

        // The vector is reused across calls, so it is cleared first.
        matches.removeAllElements();                  //make empty vector

        byte start1=0, start2=0, end1=0, end2=0, top1=0, bottom1=0, top2=0, bottom2=0;
        
        if (x1==x2){ //we are looking at vertical
            if(y1<y2) { //1st gem is above 2nd gem
                // Example: y1=3, y2=4 scans rows 1..3 of x1 for v1 and rows 4..6 of x2 for v2,
                // clamped to the board.
                top1=(byte) (y1-2);
                if(top1<0)top1=0;
                bottom1=(byte) (y2-1);
                top2=y2;
                bottom2=(byte) (y2+2);
                if(bottom2>screen.lastIndex)bottom2=screen.lastIndex;
            }else{
                top1=y1;
                bottom1=(byte) (y1+2);
                if(bottom1>screen.lastIndex)bottom1=screen.lastIndex;
                top2=(byte) (y2-2);
                if(top2<0)top2=0;
                bottom2=(byte)(y1-1);
            }
            start1=(byte) (x1-2);
            if(start1<0)start1=0;
            end1=(byte) (x1+2);
            if(end1>screen.lastIndex)end1=screen.lastIndex;
            start2=start1;
            end2=end1;
        }else { //looking at horizontal
            if(x1<x2) { //1st gem is to left of 2nd gem
                start1=(byte) (x1-2);
                if(start1<0)start1=0;
                end1=(byte) (x2-1);
                start2=x2;
                end2=(byte) (x2+2);
                if(end2>screen.lastIndex)end2=screen.lastIndex;
            }else{
                start1=x1;
                end1=(byte) (x1+2);
                if(end1>screen.lastIndex)end1=screen.lastIndex;
                start2=(byte) (x2-2);
                if(start2<0)start2=0;
                end2=(byte)(x1-1);
            }
            top1=(byte) (y1-2);
            if(top1<0)top1=0;
            bottom1=(byte) (y1+2);
            if(bottom1>screen.lastIndex)bottom1=screen.lastIndex;
            top2=top1;
            bottom2=bottom1;
        }
        byte count=0;
        //first look within 2 slots of swap1 for same color horizontal
        for (byte i=start1;(i<=end1)&&(screen.board[y1][i]!=-1);i++){
        	if (screen.board[y1][i]==v1){
        		matches.addElement(new Cell(i,y1));
        		count++;
        	}else if ( (  ((end1-start1)>=4)&&((i-start1)<2) ) || ( ((end1-start1)>=2)&&((i-start1)<2) ) )
        		{trimMatches(count); count=0;}
        	else
        		break;
        }
        
        //if not 3 in a row, clear
        
        if (count<3)
			trimMatches(count);
		 
        count=0;
        //then look within 2 slots of swap1 for same color vertical
        for (byte i=top1;(i<=bottom1)&&(screen.board[i][x1]!=-1);i++){
        	if (screen.board[i][x1]==v1){
        		matches.addElement(new Cell(x1,i));
        		count++;
        	}else if ( (  ((bottom1-top1)>=4)&&((i-top1)<2) ) || ( ((bottom1-top1)>=2)&&((i-top1)<1) ) )
        		{trimMatches(count); count=0;}
    		else
        		break;
        }
        //if not 3 in a row, clear
        if (count<3)
			trimMatches(count);

        count=0;
        //then looks within 2 slots of swap2 for same color horizontal
        for (byte i=start2;(i<=end2)&&(screen.board[y2][i]!=-1);i++){
        	if (screen.board[y2][i]==v2){
        		matches.addElement(new Cell(i,y2));
        		count++;
        	}else if ( (  ((end2-start2)>=4)&&((i-start2)<2) ) || ( ((end2-start2)>=2)&&((i-start2)<2) ) )
        		{trimMatches(count); count=0;}
        	else
        		break;
        }
      //if not 3 in a row, clear
        if (count<3)
        	trimMatches(count);

        count=0;
        //then look within 2 slots of swap2 for same color vertical
        for (byte i=top2;(i<=bottom2)&&(screen.board[i][x2]!=-1);i++){
        	if (screen.board[i][x2]==v2){
        		matches.addElement(new Cell(x2,i));
        		count++;
        	}else if ( (  ((bottom2-top2)>=4)&&((i-top2)<2) ) || ( ((bottom2-top2)>=2)&&((i-top2)<2) ) )
        		{trimMatches(count); count=0;}
        	else
        		break;
        }

        //if not 3 in a row, clear
        if (count<3)
			trimMatches(count);

        if (matches.size()>=3){    //check if there have been matches in the matches vector
        	return true;
        }else{
            matches.removeAllElements();
            return false;
        }
    }

    /**
     * Removes the last len elements, the cells the latest scan added. Example: size 5, len 2
     * removes indices 4, then 3.
     */
    void trimMatches(int len){
        if (matches==null)
            return;
        if (matches.size()==0)
            return;
        if (len==0) //There is nothing to remove
            return;
        int originalSize=matches.size();

        for (int i=1;i<=len; i++){
        	matches.removeElementAt(originalSize-i);   //remove last len elements
        }
    }
}
