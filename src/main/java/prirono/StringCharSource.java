package prirono;

import java.io.IOException;

class StringCharSource extends CharSource
	{
	private final String text;
	private int position = 0;

	StringCharSource(String input)
		{
		text = input;
		}

	char readChar() throws IOException, ParseException2
		{
		return position >= text.length() ? '\uffff' : text.charAt(position++);
		}
	}
