package com.vellelia.myerp.mid.BillMidLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Licence details of the dongles found, by dongle type. Nothing registers a dongle here, so
 * readDogInfo finds none and the callers treat the limits as exceeded.
 */
final class MBillOperation$DogReader
{
	private static final Map<Integer, MBillOperation$MapDogInfo> dogs = new HashMap<Integer, MBillOperation$MapDogInfo>();

	private MBillOperation$DogReader()
	{
	}

	/** The licence details of the dongle type, or null when no such dongle was found. */
	static MBillOperation$MapDogInfo readDogInfo(int dogType)
	{
		synchronized (dogs)
		{
			return dogs.get(Integer.valueOf(dogType));
		}
	}
}
