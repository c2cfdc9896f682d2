' Exits 0 when Microsoft Word can be started through COM, else 1.
On Error Resume Next
Dim app
Set app = CreateObject("Word.Application")
If Err.Number <> 0 Then WScript.Quit 1
app.Quit
WScript.Quit 0
