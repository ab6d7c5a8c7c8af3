package net.zalrorix;

/**
 * Draws a first number so the generator seeds itself, then clears the flag.
 */
final class SeedTask implements Runnable {

	@Override
	public void run() {
		// The first draw makes SecureRandom seed itself, which can block, and that is why it runs
		// here.
		UdpSocket.random.nextInt();
		UdpSocket.seeded = false;
	}
	
}
