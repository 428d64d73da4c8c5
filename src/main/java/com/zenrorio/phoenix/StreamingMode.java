/*
 * Lists the three streaming modes, each with a display name, and converts a constant name back to
 * a mode.
 */
package com.zenrorio.phoenix;

public enum StreamingMode
{
	MODE_MIRROR("Дублирование видео"),
	MODE_INDEPENDENT("Независимый просмотр"),
	MODE_OTT("Просмотр через интернет");

	private String name;

	StreamingMode(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * Names come out in declaration order, so index i matches values()[i].
	 */
	public static String[] getNames()
	{
		String[] names = new String[StreamingMode.values().length];
		int i = 0;

		for (StreamingMode vendor : StreamingMode.values())
		{
			names[i++] = vendor.getName();
		}

		return names;
	}

	/**
	 * Looks up the constant name, not the display name. Empty, unknown or null input yields null,
	 * since any exception is swallowed.
	 */
	public static StreamingMode toStreamingMode(String myEnumString) {
		StreamingMode result = null;
		try {
			if (!myEnumString.equals("")) {
				result = valueOf(myEnumString);
			}
		} catch (Exception e) {}
		return result;
	}

}
