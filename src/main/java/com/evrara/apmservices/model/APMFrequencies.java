/*
 * Builds the frequency list from a JSON object whose keys are positions. The keys are sorted, each
 * value is parsed into an APMFrequency, and the position is set from the key. getFromPosition
 * later looks an entry up by that position.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class APMFrequencies extends ArrayList<APMFrequency> implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public APMFrequencies()
	{
		
	}
	
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			try {
				JSONObject jsonFreqObj = json.getJSONObject("frequencies");
				Iterator<String> it = jsonFreqObj.keys();
				List<String> positions = new ArrayList<String>();
				while(it.hasNext())
				{
					positions.add(it.next());
				}
				// The sort compares strings, not numbers. Keys "1", "2" and "10" come out as "1",
				// "10", "2", so the list follows that order.
				Collections.sort(positions);
				for(int i = 0; i < positions.size(); i++)
				{
					APMFrequency frequency = new APMFrequency();
					frequency.initWithJSONObject(jsonFreqObj.getJSONObject(positions.get(i)));
					// A non-numeric key throws NumberFormatException before add. That entry and
					// all later ones are lost, and the exception is caught below.
					frequency.setPosition(Integer.parseInt(positions.get(i)));
					this.add(frequency);
				}
			}
			catch (Exception e) {e.printStackTrace();}
		}		
	}
	
	/**
	 * Linear scan that returns the first entry whose position equals pos, or null when none
	 * matches.
	 */
	public APMFrequency getFromPosition(int pos)
	{
		APMFrequency result = null;
		for(int i = 0; i < this.size(); i++)
		{
			if(pos == this.get(i).getPosition()) 
			{
				result = this.get(i);
				break;
			}
		}
		
		return result;
	}
	
}
