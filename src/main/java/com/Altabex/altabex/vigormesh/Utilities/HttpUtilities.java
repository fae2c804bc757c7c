/*
 * Reads and writes raw HTTP/1.1 messages over plain streams. getMessage reads the header byte by
 * byte and hands each line to parseHttpHeader, which fills an HttpPacket with method and URI,
 * status code, Content-Length and any WWW-Authenticate value. It then reads that many body bytes.
 * Both sendMessage overloads append a Content-Length line and the blank line to a header the
 * caller built, then write header and body; the Context overload first cuts the bytes into pieces
 * with split.
 */
package com.Altabex.altabex.vigormesh.Utilities;

import android.content.Context;

import com.Altabex.altabex.vigormesh.Constants;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Scanner;

public class HttpUtilities {

	/**
	 * These end with one CRLF only, because sendMessage adds the Content-Length line and the empty
	 * line that closes the header.
	 */
	public static String Http200 = "HTTP/1.1 200 OK\r\n";
	public static String Http204 = "HTTP/1.1 204 No Content\r\n";

	private static void parseHttpHeader(String header, HttpPacket packet, boolean digestAuth) {
		
		Scanner scanner = new Scanner(header);
		
		// Each colon or whitespace character separates tokens, including the CR left at the end of
		// each line. A colon followed by a space leaves an empty token between them, which is why
		// two branches below skip one token before the value. For "HTTP/1.1 200 OK" the tokens are
		// "HTTP/1.1", "200", "OK".
		scanner.useDelimiter("[:\\s]");

		// Only the first token, lowercased, selects a branch; lines matching none of them are
		// ignored.
		String key = scanner.next().toLowerCase();
		if (key.equals("put")) {
			packet.setMethod(Constants.HttpMethod.PUT);
			packet.setURI(scanner.next());
		} else if (key.contains("http")) {
			packet.setStatus(Integer.valueOf(scanner.next()));
		} else if (key.equals("get")) {
			packet.setMethod(Constants.HttpMethod.GET);
			packet.setURI(scanner.next());
		} else if (key.equals("post")) {
			packet.setMethod(Constants.HttpMethod.POST);
			packet.setURI(scanner.next());
		} else if (key.equals("content-length")) {
			scanner.next();
			// For "Content-Length: 512" the skipped token is the empty one after the colon and
			// this parses 512.
			packet.setLength(Integer.valueOf(scanner.next().trim()));
		} else if (key.equals("www-authenticate")) {
			scanner.next();
			// The rest of the line after the separator is stored under "www-authenticate" together
			// with the digestAuth flag.
			packet.addHeader(key, scanner.nextLine().trim(), digestAuth);
		}
		
	}

	public static HttpPacket getMessage(InputStream is, boolean digestAuth) throws Exception {
		HttpPacket packet = new HttpPacket();
		String msg = "";
		byte[] body = new byte[8192];

		int c = 0;

		// read header lines until a line starting with CR (end of header)
		while ((c = is.read()) >= 0) {

            // LF (10) ends a line; the CR before it stays in msg and is dropped later as a scanner
            // delimiter.
            if(c != 10) {
                msg += (char) c;
            }else{
                parseHttpHeader(msg, packet, digestAuth);

                // After each LF one more byte is read. A CR marks the empty line, so its LF is
                // consumed and the header ends. Any other byte already belongs to the next line,
                // which is why msg restarts with it.
                if ((c = is.read()) == 13) {
                    is.read();
                    break;
                }
                msg = "" + (char) c;
            }
		}

		// Set from the Content-Length line parsed above; zero leaves the body loop with nothing to
		// read.
		int length = packet.getLength();
		if (length < 0) {
			throw new IllegalArgumentException("Invalid Content-Length: " + length);
		}
		// Starting capacity is capped at 8192, and the stream grows as bytes arrive.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
		
		int read_number = 0;
		while (read_number < length) {
			// Each read fits the 8192-byte body array. For length 20000 the requests are 8192,
			// 8192, then 3616, with more rounds whenever read returns fewer bytes.
			int size = ((read_number+8192) < length) ? 8192 : (length - read_number);
			int ret = is.read(body, 0, size);
			// End of stream stops early, so the returned body can be shorter than Content-Length.
			if (ret < 0) {
				break;
			}
			if (ret > 0) {
				buffer.write(body, 0, ret);
				read_number += ret;
			}
		}
		packet.setMessage(buffer.toByteArray());
		return packet;
	}

	public static void sendMessage(BufferedOutputStream writer, String header, byte[] data, String test) {
		try {
			// header must already end with CRLF, as Http200 and Http204 do.
			String entire_header = header + "Content-Length: " + data.length + "\r\n\r\n";
			ByteBuffer tx_buffer;

	        tx_buffer = ByteBuffer.allocate(entire_header.length() + data.length);
	        tx_buffer.put(entire_header.getBytes());
	        tx_buffer.put(data);
	        // Any exception is caught and printed, not rethrown, so the caller gets no sign of
	        // whether the bytes were sent.
	        writer.write(tx_buffer.array());
	        writer.flush();

		} catch (Exception e) {
			System.out.println("HttpUtilities: failed to write message @sendMessage()");
		}
	}



	public static void sendMessage(BufferedOutputStream writer, String header, byte[] data, Context context, String test) {
		try {
			String entire_header = header + "Content-Length: " + data.length + "\r\n\r\n";
			ByteBuffer tx_buffer;

	        tx_buffer = ByteBuffer.allocate(entire_header.length() + data.length);
	        tx_buffer.put(entire_header.getBytes());
	        tx_buffer.put(data);
			// 2 × 1024 × 1024 × 4 = 8,388,608 bytes per piece; anything no larger goes out whole.
			final int MAX_TCP_PACKET = 2 * 1024 * 1024 * 4;
			ByteBuffer[] buffer_array = split(tx_buffer, MAX_TCP_PACKET);
			if (buffer_array == null) {
				// small enough to be sent in one piece
				buffer_array = new ByteBuffer[] { tx_buffer };
			}

			for (int i=0 ; i<buffer_array.length ; i++) {
				writer.write(buffer_array[i].array());
				writer.flush();
			}


		} catch (Exception e) {
			System.out.println("HttpUtilities: failed to write message @sendMessage()");
		}
	}

    /**
     * Returns null when subsize is at least the buffer's limit. Otherwise it returns ceil(limit /
     * subsize) new buffers copied from index 0 of the backing array; all but the last hold subsize
     * bytes. For limit 10 and subsize 4 the pieces hold 4, 4 and 2 bytes. The source must be
     * array-backed, and its position is not used.
     */
    public static ByteBuffer[] split(ByteBuffer buffer, int subsize) {

        if (subsize >= buffer.limit()) {
            return null;
        }

        int subBufferSize = (int) Math.ceil((double) buffer.limit() / subsize);

        ByteBuffer[] buffers = new ByteBuffer[subBufferSize];

        int remain;
        int current = 0, offset = 0;
        for (int i = 0; i < subBufferSize; i++) {

            if (i == subBufferSize - 1) {
                remain = buffer.limit() - offset;
            } else {
                remain = subsize;
            }

            byte[] temp = new byte[remain];
            // current stays 0, so each copy fills temp from its start while offset walks through
            // the source.
            System.arraycopy(buffer.array(), offset, temp, current, temp.length);
            offset = offset + temp.length;
            buffers[i] = ByteBuffer.wrap(temp);
            buffers[i].position(0);
            buffers[i].limit(buffers[i].capacity());
        }
        return buffers;
    }

}
