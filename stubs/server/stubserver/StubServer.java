// Backend stand-in (not the real backend): the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mq.db.module.BusinessEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * The app's backend, stood in: a TCP server with the framing of util/TcpClient (4-byte length prefix, UTF-8 text).
 * "ping" is answered "rping", "rping" is dropped, anything else is a BusinessEntity in JSON that goes to the handler
 * registered for its code and method (see {@link #on}); the handler's reply goes back on the same connection. All
 * connections share one I/O thread, so the handlers run one at a time. Beside it runs the SMS gateway of util/sendSMS,
 * a small HTTP endpoint that records each message, and the payment notice endpoint ({@link #noticeUrl}) where the
 * payment service (the Ping++ stand-in) POSTs its events.
 * <p>
 * In-process: {@code StubServer s = StubServer.start(0);} then point the app at 127.0.0.1:{@code s.port()} and set
 * {@code ConstUtil.SMS_HTTP = s.smsUrl()}. Standalone: {@code java stubserver.StubServer [port [smsPort]]}.
 */
public class StubServer {

	/** The app's own Gson set-up (BaseActivity, BusinessSender). */
	public static final Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();

	public final Data data;

	/** Every message sent through the SMS gateway, oldest first: {mobile, text}. */
	public final List<String[]> sms = Collections.synchronizedList(new ArrayList<String[]>());

	/** Prints each request and reply (standalone runs turn it on). */
	public volatile boolean log;

	private final AtomicInteger handled = new AtomicInteger();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
	private EventLoopGroup group;
	private Channel serverChannel;
	private HttpServer smsServer;
	private Consumer<JsonObject> notice;

	private StubServer(Data data) {
		this.data = data;
		StartHandlers.register(this, data);
		AccountHandlers.register(this, data);
		BrowseHandlers.register(this, data);
		DetailHandlers.register(this, data);
		ShopHandlers.register(this, data);
		BookingHandlers.register(this, data);
		PayOrderHandlers.register(this, data);
		MyTabHandlers.register(this, data);
		UnreachedHandlers.register(this, data);
	}

	/** Starts the server on 127.0.0.1 (port 0: a free one) with the SMS gateway on a free port, on fresh seed data. */
	public static StubServer start(int port) throws Exception {
		return start(port, 0);
	}

	public static StubServer start(int port, int smsPort) throws Exception {
		StubServer s = new StubServer(new Data());
		s.listen(port, smsPort);
		return s;
	}

	/** Registers the handler of every request with this code that has no handler for its own method. */
	public StubServer on(String code, Handler h) {
		return put(code, h);
	}

	/** Registers the handler of the requests with this code and method. */
	public StubServer on(String code, String method, Handler h) {
		return put(code + "/" + method, h);
	}

	private StubServer put(String key, Handler h) {
		if (handlers.put(key, h) != null) {
			throw new IllegalStateException("two handlers for " + key);
		}
		return this;
	}

	/** Sets what a payment notice does with the event; it runs on the handlers' thread. */
	public void onNotice(Consumer<JsonObject> notice) {
		this.notice = notice;
	}

	/** How many requests have been handled so far (tests wait for it to settle). */
	public int handled() {
		return handled.get();
	}

	public int port() {
		return ((InetSocketAddress) serverChannel.localAddress()).getPort();
	}

	/** The value for ConstUtil.SMS_HTTP: sendSMS appends "apikey=..." to it directly. */
	public String smsUrl() {
		return "http://127.0.0.1:" + smsServer.getAddress().getPort() + "/sms?";
	}

	/** The payment notice endpoint, for PaymentActivity.noticeUrl. */
	public String noticeUrl() {
		return "http://127.0.0.1:" + smsServer.getAddress().getPort() + "/notice";
	}

	/** The text of the last message to this mobile, or null. */
	public String lastSmsTo(String mobile) {
		synchronized (sms) {
			for (int i = sms.size() - 1; i >= 0; i--) {
				if (mobile.equals(sms.get(i)[0])) {
					return sms.get(i)[1];
				}
			}
		}
		return null;
	}

	/** The verification code in the last message to this mobile (the digits after "验证码为："), or null. */
	public String lastCodeTo(String mobile) {
		String text = lastSmsTo(mobile);
		Matcher m = text == null ? null : Pattern.compile("验证码为：(\\d+)").matcher(text);
		return m != null && m.find() ? m.group(1) : null;
	}

	public void stop() {
		channels.close().awaitUninterruptibly();
		serverChannel.close().awaitUninterruptibly();
		group.shutdownGracefully(0, 1, TimeUnit.SECONDS).awaitUninterruptibly();
		smsServer.stop(0);
	}

	// ---- replies -------------------------------------------------------------------------------------------

	/** A reply whose code is the request's code + suffix ("done", "error"). See {@link #replyCode}. */
	public static BusinessEntity reply(BusinessEntity req, String suffix, Object... items) {
		return replyCode(req, req.getCode() + suffix, items);
	}

	/**
	 * A reply with this code, the request's mark (absent when it had none) and page, and jsons holding the items in
	 * order: a String goes in as it is, a Collection adds each element, anything else goes in as its JSON text.
	 */
	public static BusinessEntity replyCode(BusinessEntity req, String code, Object... items) {
		BusinessEntity r = new BusinessEntity();
		r.setCode(code);
		r.setMark(req.getMark());
		// page comes back; page 1 when none was asked, as the screens keep the reply's page in an int
		r.setPage(req.getPage() == null ? 1 : req.getPage());
		List<String> jsons = new ArrayList<String>();
		for (Object item : items) {
			add(jsons, item);
		}
		r.setJsons(jsons);
		return r;
	}

	private static void add(List<String> jsons, Object item) {
		if (item instanceof Collection) {
			for (Object o : (Collection<?>) item) {
				add(jsons, o);
			}
		} else if (item instanceof String) {
			jsons.add((String) item);
		} else {
			jsons.add(gson.toJson(item));
		}
	}

	/** The request's jsons[i] as text, or null when it has no such part. */
	public static String text(BusinessEntity req, int i) {
		List<String> jsons = req.getJsons();
		return jsons == null || jsons.size() <= i ? null : jsons.get(i);
	}

	/** The request's jsons[i] parsed as an entity, or null when it has no such part (or the part is "null"). */
	public static <T> T json(BusinessEntity req, int i, Class<T> type) {
		String s = text(req, i);
		return s == null ? null : gson.fromJson(s, type);
	}

	/** The request's page of the list (page from 1, pageSize 12 unless sent); the whole list when no page was sent. */
	public static <T> List<T> page(BusinessEntity req, List<T> all) {
		if (req.getPage() == null) {
			return all;
		}
		int size = req.getPageSize() == null ? 12 : req.getPageSize();
		int from = Math.max(0, (req.getPage() - 1) * size);
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---- the wire ------------------------------------------------------------------------------------------

	private void listen(int port, int smsPort) throws Exception {
		group = new NioEventLoopGroup(1);
		ServerBootstrap b = new ServerBootstrap();
		b.group(group).channel(NioServerSocketChannel.class);
		b.childHandler(new ChannelInitializer<Channel>() {
			@Override
			protected void initChannel(Channel ch) throws Exception {
				ChannelPipeline pipeline = ch.pipeline();
				pipeline.addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
				pipeline.addLast(new LengthFieldPrepender(4));
				pipeline.addLast(new StringEncoder(Charset.forName("utf-8")));
				pipeline.addLast(new StringDecoder(Charset.forName("utf-8")));
				pipeline.addLast(new Connection());
			}
		});
		serverChannel = b.bind("127.0.0.1", port).sync().channel();
		data.serverAt("127.0.0.1", port());
		smsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", smsPort), 0);
		smsServer.createContext("/", this::receiveSms);
		smsServer.createContext("/notice", this::receiveNotice);
		smsServer.start();
	}

	private class Connection extends SimpleChannelInboundHandler<String> {

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			channels.add(ctx.channel());
			super.channelActive(ctx);
		}

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, String msg) {
			if (msg.equals("ping")) {
				ctx.writeAndFlush("rping");
				return;
			}
			if (msg.equals("rping")) {
				return;
			}
			if (log) {
				System.out.println("stub server <- " + msg);
			}
			BusinessEntity req;
			try {
				req = gson.fromJson(msg, BusinessEntity.class);
			} catch (RuntimeException e) {
				System.err.println("stub server: not a BusinessEntity: " + msg);
				return;
			}
			BusinessEntity reply = dispatch(req);
			if (reply != null) {
				String json = gson.toJson(reply);
				if (log) {
					System.out.println("stub server -> " + json);
				}
				ctx.writeAndFlush(json);
			}
			handled.incrementAndGet();
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}

	private BusinessEntity dispatch(BusinessEntity req) {
		Handler h = req.getMethod() == null ? null : handlers.get(req.getCode() + "/" + req.getMethod());
		if (h == null) {
			h = handlers.get(req.getCode());
		}
		if (h == null) {
			System.err.println("stub server: no handler for " + req.getCode() + "/" + req.getMethod());
			return reply(req, "error");
		}
		try {
			return h.handle(req);
		} catch (RuntimeException e) {
			System.err.println("stub server: " + req.getCode() + "/" + req.getMethod() + " failed");
			e.printStackTrace();
			return reply(req, "error");
		}
	}

	/**
	 * sendSMS builds SMS_HTTP + "apikey=..&username=..&password=..&mobile=<phones>&content=<text, URL-encoded in GBK>",
	 * opens it with url.openStream() (a GET; the POST connection it sets up is never used), reads one line and ignores
	 * it. Any 200 answer will do; an error status would make openStream throw and leave the screen without a code.
	 */
	private void receiveSms(HttpExchange ex) throws IOException {
		String mobile = null;
		String text = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "GBK");
			if (key.equals("mobile")) {
				mobile = value;
			} else if (key.equals("content")) {
				text = value;
			}
		}
		sms.add(new String[] { mobile, text });
		System.out.println("SMS to " + mobile + ": " + text);
		byte[] body = "success:1\n".getBytes("utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A payment event (JSON), handed to the notice handler on the handlers' thread; answered 200 when done. */
	private void receiveNotice(HttpExchange ex) throws IOException {
		final JsonObject event = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), "utf-8"))
				.getAsJsonObject();
		if (log) {
			System.out.println("payment notice <- " + event);
		}
		try {
			group.next().submit(new Runnable() {
				@Override
				public void run() {
					notice.accept(event);
					handled.incrementAndGet();
				}
			}).get();
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			return;
		}
		byte[] body = "success".getBytes("utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * Runs the server by itself: port, default 9090 (ConstUtil.CurrentPORT), and SMS port, default 9091 (the one in
	 * ConstUtil.SMS_HTTP). ConstUtil itself cannot be loaded outside Android: its rootDir asks android.os.Environment.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
		int smsPort = args.length > 1 ? Integer.parseInt(args[1]) : 9091;
		StubServer s = start(port, smsPort);
		s.log = true;
		System.out.println("backend stand-in listening on 127.0.0.1:" + s.port() + ", SMS gateway at " + s.smsUrl()
				+ ", payment notices at " + s.noticeUrl());
		s.serverChannel.closeFuture().sync();
	}
}
