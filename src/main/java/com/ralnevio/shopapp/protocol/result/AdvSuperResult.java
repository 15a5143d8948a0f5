/*
 * Converts an AdvResult into lists of AdvSuper, the counterpart of AdvResult.advToSuper. Both
 * lists are always created, and a null source list simply leaves its list empty.
 */
package com.ralnevio.shopapp.protocol.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvSuperResult implements Serializable{

	public List<AdvSuper> list;
	public List<AdvSuper> smallAd;

	public void advToSuper(AdvResult advResult) {
		list = new ArrayList<AdvSuper>();
		smallAd = new ArrayList<AdvSuper>();
		if(advResult.list!=null){
			for(Adv adv : advResult.list){
				AdvSuper advItem = new AdvSuper();
				advItem.advToSuper(adv);
				list.add(advItem);
			}
		}

		if(advResult.smallAd!=null){
			for(Adv adv : advResult.smallAd){
				AdvSuper advItem = new AdvSuper();
				advItem.advToSuper(adv);
				smallAd.add(advItem);
			}
		}
	}


}
