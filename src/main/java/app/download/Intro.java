package app.download;

/**
 * Cancel token of a download: the downloader asks shouldAbort() between chunks and stops when it
 * answers true.
 */
public abstract class Intro
{
	public abstract boolean shouldAbort();
}
